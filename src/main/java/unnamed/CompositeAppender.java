/*
 * Forwards each logging call to every appender registered through addAppender, in the order they
 * were added. The calls run one after another on the caller's thread, and this covers setLevel and
 * both log variants.
 */
package unnamed;

import java.util.Vector;

public class CompositeAppender implements LogAppender {

    /**
     * The Vector keeps insertion order, and that is the order calls are forwarded in. Duplicates
     * are kept, so an appender added twice receives each message twice.
     */
    private Vector<LogAppender> appenders = new Vector<LogAppender>();

    public void addAppender(LogAppender aAppender) {
        this.appenders.addElement(aAppender);
    }

    @Override
    public void setLevel(int level) {
        for (int i = 0; i < this.appenders.size(); i++) {
            LogAppender appender = this.appenders.elementAt(i);
            appender.setLevel(level);
        }
    }

    @Override
    public void log(String tag, String level, String message) {
        for (int i = 0; i < this.appenders.size(); i++) {
            LogAppender appender = this.appenders.elementAt(i);
            appender.log(tag, level, message);
        }
    }

    @Override
    public void log(String tag, String level, String message, Throwable throwable) {
        for (int i = 0; i < this.appenders.size(); i++) {
            LogAppender appender = this.appenders.elementAt(i);
            appender.log(tag, level, message, throwable);
        }
    }
}
