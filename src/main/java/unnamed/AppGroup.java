package unnamed;

import java.util.List;

/**
 * The running packages of one uid, as ProcessCleaner groups them for a clean-up. The clean-up rules
 * mark a group by the colours its packages match: 1 foreground, 2 perceptible, 4 protected.
 */
public class AppGroup {
    final List<String> packages;
    final int uid;
    boolean system;
    int importance;
    int lru;
    boolean foreground;
    boolean perceptible;
    boolean protectedGroup;
    private final CleanupRules rules;

    AppGroup(List<String> packages, boolean system, int uid, CleanupRules rules) {
        this.packages = packages;
        this.system = system;
        this.uid = uid;
        this.rules = rules;
        applyRules(packages);
    }

    /**
     * Adds another process of the same uid; the group takes its most important process.
     */
    void update(List<String> morePackages, boolean system, int importance, int lru) {
        packages.addAll(morePackages);
        this.system |= system;
        this.importance = Math.min(this.importance, importance);
        this.lru = Math.min(this.lru, lru);
        applyRules(morePackages);
    }

    private void applyRules(List<String> list) {
        for (String pkg : list) {
            foreground |= rules.matchesRule(pkg, 1);
            perceptible |= rules.matchesRule(pkg, 2);
            protectedGroup |= rules.matchesRule(pkg, 4);
        }
    }

    boolean hasAnyOf(List<String> names) {
        for (String name : names) {
            if (packages.contains(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "AppGroup{uid=" + uid + ", packages=" + packages + ", system=" + system
                + ", importance=" + importance + ", foreground=" + foreground
                + ", perceptible=" + perceptible + ", protected=" + protectedGroup + "}";
    }
}
