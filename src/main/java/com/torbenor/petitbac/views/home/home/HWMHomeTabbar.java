/*
 * Builds a horizontal bar of equal-width icon items and marks one page as selected by tinting its
 * icon. Each page's enum value doubles as the index of its icon in items. For selection to tint
 * the right icon, setItem must be called once per page in enum order, starting with Home. Tapping
 * an item that is not already selected moves the tint to it and then runs its action; tapping the
 * selected item does nothing.
 */
package com.torbenor.petitbac.views.home.home;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.interfaces.HWMIAction;

import java.util.ArrayList;
import java.util.List;

public class HWMHomeTabbar extends LinearLayout {
        public enum HWMHomeTabbarPage {
                HWMHomeTabbarHome(0), HWMHomeTabbarStats(1), HWMHomeTabbarRanking(2), HWMHomeTabbarShop(3), HWMHomeTabbarSettings(4);

                public int value;

                HWMHomeTabbarPage(int i) {
                        value = i;
                }
        }

        /**
         * Starts as Home, but no icon is tinted as selected until selectItem is called.
         */
        private HWMHomeTabbarPage selectedPage = HWMHomeTabbarPage.HWMHomeTabbarHome;
        private List<ImageView> items;

        /**
         * The bar starts empty with the dark main color background; items come later through
         * setItem.
         */
        public HWMHomeTabbar(Context context) {
                super(context);
                setOrientation(HORIZONTAL);
                setBackgroundColor(ContextCompat.getColor(context, R.color.HWMMainDarkColor));

                items = new ArrayList<>();
        }

        public void setItem(final HWMHomeTabbarPage page, int imageId, final HWMIAction i) {
                float dp = getResources().getDisplayMetrics().density;

                LinearLayout localLayout = new LinearLayout(getContext());
                localLayout.setOrientation(HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                localLayout.setLayoutParams(params);
                localLayout.setPadding((int) (10 * dp), (int) (7 * dp), (int) (10 * dp), (int) (7 * dp));
                // Turns off the platform click sound for this item.
                localLayout.setSoundEffectsEnabled(false);
                localLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // The old icon must be untinted before selectedPage changes,
                                // because unSelectCurrentItem finds it through selectedPage.
                                if(selectedPage != page) {
                                        unSelectCurrentItem();
                                        selectItem(page);

                                        if (i != null) {
                                                i.onClick();
                                        }
                                }
                        }
                });
                addView(localLayout);

                ImageView iView = new ImageView(getContext());
                iView.setImageResource(imageId);
                iView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // SRC_IN paints the icon's opaque pixels in the flat unselected color, so only its
                // shape is kept.
                iView.setColorFilter(ContextCompat.getColor(getContext(), R.color.HWMHomeTabbarUnselectedItemColor), android.graphics.PorterDuff.Mode.SRC_IN);
                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                iView.setLayoutParams(params);
                localLayout.addView(iView);

                items.add(iView);
        }

        public void selectItem(HWMHomeTabbarPage page) {
                // Throws IndexOutOfBoundsException if fewer than page.value + 1 items were added.
                // selectedPage changes only when an icon exists at that index.
                ImageView itemView = items.get(page.value);
                if(itemView != null) {
                        selectedPage = page;
                        itemView.setColorFilter(ContextCompat.getColor(getContext(), R.color.HWMHomeTabbarSelectedItemColor), android.graphics.PorterDuff.Mode.SRC_IN);
                }
        }

        public void unSelectCurrentItem() {
                // Keeps the index within the Home to Settings range before looking up the icon.
                if(selectedPage.value >= HWMHomeTabbarPage.HWMHomeTabbarHome.value && selectedPage.value <= HWMHomeTabbarPage.HWMHomeTabbarSettings.value) {
                        ImageView itemView = items.get(selectedPage.value);
                        if (itemView != null) {
                                itemView.setColorFilter(ContextCompat.getColor(getContext(), R.color.HWMHomeTabbarUnselectedItemColor), android.graphics.PorterDuff.Mode.SRC_IN);
                        }
                }
        }

        public HWMHomeTabbarPage getSelectedPage() {
                return selectedPage;
        }
}
