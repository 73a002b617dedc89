/*
 * Applies AppCompat button-drawable and tint attributes to one CompoundButton. It also stores a
 * tint list and mode that it reapplies to the button drawable. loadFromAttributes reads the styled
 * attributes once, prefers buttonCompat over android:button, and passes tint attributes straight
 * to CompoundButtonCompat. The tint setters store values in this helper and call applyTint, which
 * wraps and mutates the current drawable before setting it back on the button. adjustWidth adds
 * the drawable's width on older platforms.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;

public class CompoundButtonHelper {
    private final CompoundButton button;
    private ColorStateList buttonTintList = null;
    private PorterDuff.Mode buttonTintMode = null;
    /**
     * Set once a setter has run, even with a null value, so applyTint can tell an explicit null
     * apart from a value that was never set.
     */
    private boolean hasTint = false;
    private boolean hasTintMode = false;
    /**
     * Starts false, so the first toggleCheckedGuard call applies the tint.
     */
    private boolean pendingToggle;

    public CompoundButtonHelper(CompoundButton button) {
        this.button = button;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        // Reads with defStyleAttr and no default style resource. The finally block recycles the
        // array on every path, including an exception thrown from a setter.
        TypedArray array = this.button.getContext().obtainStyledAttributes(attrs, R.styleable.CompoundButton, defStyleAttr, 0);

        try {
            // Stays false when buttonCompat is absent, has resource id 0, or throws
            // NotFoundException; in each of those cases android:button is tried instead.
            boolean buttonDrawableLoaded = false;
            if(array.hasValue(R.styleable.CompoundButton_buttonCompat)) {
                int resourceId = array.getResourceId(R.styleable.CompoundButton_buttonCompat, 0);
                if(resourceId != 0) {
                    try {
                        this.button.setButtonDrawable(AppCompatResources.getDrawable(this.button.getContext(), resourceId));
                        buttonDrawableLoaded = true;
                    } catch (Resources.NotFoundException e) {
                        // fall back to android:button below
                    }
                }
            }

            if(!buttonDrawableLoaded && array.hasValue(R.styleable.CompoundButton_android_button)) {
                int resourceId = array.getResourceId(R.styleable.CompoundButton_android_button, 0);
                if(resourceId != 0) {
                    // Unlike the buttonCompat branch, a NotFoundException here is not caught and
                    // leaves the method after the array is recycled.
                    this.button.setButtonDrawable(AppCompatResources.getDrawable(this.button.getContext(), resourceId));
                }
            }

            if(array.hasValue(R.styleable.CompoundButton_buttonTint)) {
                // Tint read from XML goes to CompoundButtonCompat, not into this helper's fields,
                // so hasTint stays unchanged here.
                CompoundButtonCompat.setButtonTintList(this.button, array.getColorStateList(R.styleable.CompoundButton_buttonTint));
            }

            if(array.hasValue(R.styleable.CompoundButton_buttonTintMode)) {
                // parseTintMode converts the stored enum int into a PorterDuff.Mode, with null as
                // the fallback.
                CompoundButtonCompat.setButtonTintMode(this.button, androidx.appcompat.widget.DrawableUtils.parseTintMode(array.getInt(R.styleable.CompoundButton_buttonTintMode, -1), (PorterDuff.Mode)null));
            }
        } finally {
            array.recycle();
        }

    }

    /**
     * An explicit null still sets hasTint, so applyTint clears any tint list on the drawable.
     */
    public void setButtonTintList(ColorStateList tintList) {
        this.buttonTintList = tintList;
        this.hasTint = true;
        this.applyTint();
    }

    public ColorStateList getButtonTintList() {
        return this.buttonTintList;
    }

    public void setButtonTintMode(PorterDuff.Mode tintMode) {
        this.buttonTintMode = tintMode;
        this.hasTintMode = true;
        this.applyTint();
    }

    public PorterDuff.Mode getButtonTintMode() {
        return this.buttonTintMode;
    }

    // every second call only clears the guard, the others apply the tint
    public void toggleCheckedGuard() {
        if(this.pendingToggle) {
            this.pendingToggle = false;
        } else {
            // The flag is set before applyTint runs, so a call that arrives while applyTint is
            // running takes the clearing branch.
            this.pendingToggle = true;
            this.applyTint();
        }

    }

    /**
     * Does nothing when there is no drawable or neither setter has run. Wrapping and mutating
     * keeps the tint off other drawables that share the same constant state.
     */
    void applyTint() {
        Drawable drawable = CompoundButtonCompat.getButtonDrawable(this.button);
        if(drawable != null) {
            if(this.hasTint || this.hasTintMode) {
                drawable = DrawableCompat.wrap(drawable).mutate();
                if(this.hasTint) {
                    DrawableCompat.setTintList(drawable, this.buttonTintList);
                }

                if(this.hasTintMode) {
                    DrawableCompat.setTintMode(drawable, this.buttonTintMode);
                }

                // A freshly wrapped drawable would otherwise show its default state until the next
                // state change.
                if(drawable.isStateful()) {
                    drawable.setState(this.button.getDrawableState());
                }

                // Set back because DrawableCompat.wrap may return a different object from the one
                // the button holds.
                this.button.setButtonDrawable(drawable);
            }
        }

    }

    /**
     * Below API 17 (JELLY_BEAN_MR1), the drawable's intrinsic width is added; for example, 100
     * plus a 32-pixel drawable gives 132. On newer versions, or with no drawable, the width comes
     * back unchanged.
     */
    public int adjustWidth(int width) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Drawable drawable = CompoundButtonCompat.getButtonDrawable(this.button);
            if(drawable != null) {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                width += intrinsicWidth;
            }
        }

        return width;
    }
}
