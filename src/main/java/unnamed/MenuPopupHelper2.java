/*
 * Shows a menu popup for an anchor view. The popup is created lazily on the first show, as a
 * cascading or a standard presenter depending on the smallest screen dimension. It is dropped on
 * dismiss, so the next show builds a fresh one from the current settings. The callback and
 * icon-flag setters also update a live popup, while a new anchor only reaches popups created
 * later. tryShow opens the popup at the anchor, and showAt also places it around a given point.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.R;

public class MenuPopupHelper2 {
   private final Context context;
   private final MenuBuilder menu;
   private final boolean overflowOnly;
   private final int xOffset;
   private final int yOffset;
   private View anchorView;
   /**
    * Handed to each new popup, and read again on every showAt to decide the horizontal shift.
    */
   private int gravity = 8388611;
   private PopupWindow.OnDismissListener dismissListener;
   private MenuView.Callback2 callback;
   private MenuPopupPresenter popup;
   private boolean forceShowIcon;
   /**
    * Sends popup dismissal through onPopupDismissed, so the reference is dropped before the
    * outside listener runs.
    */
   private final PopupWindow.OnDismissListener internalDismissListener = new PopupWindow.OnDismissListener() {
      public void onDismiss() {
         MenuPopupHelper2.this.onPopupDismissed();
      }
   };

   public MenuPopupHelper2(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr) {
      this(context, menu, anchorView, overflowOnly, popupStyleAttr, 0);
   }

   public MenuPopupHelper2(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr, int popupStyleRes) {
      this.context = context;
      this.menu = menu;
      this.anchorView = anchorView;
      this.overflowOnly = overflowOnly;
      this.xOffset = popupStyleAttr;
      this.yOffset = popupStyleRes;
   }

   public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
      this.dismissListener = listener;
   }

   public void setAnchorView(View anchorView) {
      this.anchorView = anchorView;
   }

   public void setForceShowIcon(boolean forceShowIcon) {
      this.forceShowIcon = forceShowIcon;
      if(this.popup != null) {
         this.popup.setOpenOnly(forceShowIcon);
      }

   }

   public void setGravity(int gravity) {
      this.gravity = gravity;
   }

   /**
    * Fails only when nothing is showing and no anchor is set.
    */
   public void checkAnchor() {
      if(!this.tryShow()) {
         throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
      }
   }

   public MenuPopupPresenter getPopup() {
      if(this.popup == null) {
         this.popup = this.createPopup();
      }

      return this.popup;
   }

   /**
    * Returns true without re-showing if the popup is already visible, and false only when there is
    * no anchor.
    */
   public boolean tryShow() {
      if(this.isShowing()) {
         return true;
      } else if(this.anchorView == null) {
         return false;
      } else {
         this.showAtPoint(0, 0, false, false);
         return true;
      }
   }

   public boolean showAt(int x, int y) {
      if(this.isShowing()) {
         return true;
      } else if(this.anchorView == null) {
         return false;
      } else {
         this.showAtPoint(x, y, true, true);
         return true;
      }
   }

   private MenuPopupPresenter createPopup() {
      Display display = ((WindowManager)this.context.getSystemService("window")).getDefaultDisplay();
      Point point = new Point();
      if(Build.VERSION.SDK_INT >= 17) {
         display.getRealSize(point);
      } else {
         display.getSize(point);
      }

      // Compares the shorter side, e.g. 1080 on a 1080×1920 display, with the library's minimum
      // width for cascading menus.
      boolean smallest = Math.min(point.x, point.y) >= this.context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width);
      MenuPopupPresenter popup;
      if(smallest) {
         popup = new CascadingMenuPopup2(this.context, this.anchorView, this.xOffset, this.yOffset, this.overflowOnly);
      } else {
         popup = new StandardMenuPopup2(this.context, this.menu, this.anchorView, this.xOffset, this.yOffset, this.overflowOnly);
      }

      // Every stored setting is copied onto the new popup before it is returned.
      popup.setMenu(this.menu);
      popup.setOnDismissListener(this.internalDismissListener);
      popup.setAnchorView(this.anchorView);
      popup.setCallback(this.callback);
      popup.setOpenOnly(this.forceShowIcon);
      popup.setMenuLimit(this.gravity);
      return popup;
   }

   /**
    * Offsets and anchor bounds are set only when xDefined is true. yDefined is passed straight to
    * setSpinnerVisible.
    */
   private void showAtPoint(int x, int y, boolean xDefined, boolean yDefined) {
      MenuPopupPresenter popup = this.getPopup();
      popup.setSpinnerVisible(yDefined);
      if(xDefined) {
         // When the masked gravity equals 5, x moves left by the anchor width; e.g. 300 with a
         // 120-pixel anchor becomes 180.
         int hgrav = GravityUtils.getAbsoluteGravity(this.gravity, ViewOffsets.getLayoutDirection(this.anchorView)) & 7;
         if(hgrav == 5) {
            x -= this.anchorView.getWidth();
         }

         popup.setOffset(x);
         popup.setHorizontalOffset(y);
         // Half of 48 density-scaled pixels, e.g. 48 at density 2.0, so the bounds span 96 pixels
         // around (x, y).
         int halfSize = (int)(48.0F * this.context.getResources().getDisplayMetrics().density / 2.0F);
         Rect epicenter = new Rect(x - halfSize, y - halfSize, x + halfSize, y + halfSize);
         popup.setAnchorBounds(epicenter);
      }

      popup.show();
   }

   public void dismiss() {
      if(this.isShowing()) {
         this.popup.dismiss();
      }

   }

   /**
    * Clearing the reference first makes isShowing false and lets a later show create a new popup.
    */
   protected void onPopupDismissed() {
      this.popup = null;
      if(this.dismissListener != null) {
         this.dismissListener.onDismiss();
      }

   }

   public boolean isShowing() {
      return this.popup != null && this.popup.isShowing();
   }

   public void setCallback(MenuView.Callback2 callback) {
      this.callback = callback;
      if(this.popup != null) {
         this.popup.setCallback(callback);
      }

   }
}
