/*
 * A card that carries no data of its own: onCreate inflates the divider layout into the card, and
 * setData ignores both of its arguments, so binding never changes what it shows.
 */
package com.qihoo.globalsearch.card.divider;

import android.content.Context;
import android.util.AttributeSet;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.card.AbstractCard;

public class DividerCard extends AbstractCard {

  public DividerCard(Context context) {super(context); }

  public DividerCard(Context context, AttributeSet attrs) {super(context, attrs);}

  public DividerCard(Context context, AttributeSet attrs, int defStyleAttr) {super(context, attrs, defStyleAttr);}

  public void onCreate() {
    inflate(getContext(), R.layout.g_divider_card, this);
  }

  @Override
  public void setData(int location, Object data) {
  }
}
