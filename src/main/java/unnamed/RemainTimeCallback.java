/*
 * Receives remaining-time results, state values and the source used.
 */
package unnamed;

public interface RemainTimeCallback {

    void onRemainTime(int time);
    void onPowState(int state);
    void onPsMode(int mode);
    void onQueryUseTime(int time);
    void onSourceChanged(int mode);

}
