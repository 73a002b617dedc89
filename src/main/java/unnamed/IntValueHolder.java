/*
 * Mutable int holder whose setter returns the holder, so calls can chain.
 */
package unnamed;

public class IntValueHolder {

    private int value;

    public int getValue() {
        return value;
    }

    public IntValueHolder setValue(int value) {
        this.value = value;
        return this;
    }


}
