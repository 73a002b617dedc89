/*
 * Supplies the default command, data, card ids and card positions that CacheFacade uses when
 * nothing is stored.
 */
package unnamed;

import java.util.Map;

public interface CacheFallback {

    String getDefaultCommand(int id);

    int[] getDefaultCardIds();

    Map getDefaultCardPositions();

    String getDefaultData(int id);
}
