/*
 * Builds the rows of a chat list entirely in code, one row per message, each row holding the
 * sender's player image beside the message text. The first call for a row creates the views and
 * stores them in a ViewHolder tag, and later calls reuse that holder and only rebind text, sender
 * and layout order. Rows for the current user put the text first and the image on the right, on a
 * tinted background. Other senders get the image on the left over white.
 */
package com.torbenor.petitbac.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.models.HWMMessage;
import com.torbenor.petitbac.models.HWMUser;
import com.torbenor.petitbac.views.common.HWMPlayerImage;

import java.util.List;

public class HWMChatAdapter extends BaseAdapter {

	private Context context;
	private List<HWMMessage> data;
	
	/**
	 * Holds the three views created for a row. It is stored as the row's tag so that a recycled
	 * row can be rebound without building its views again.
	 */
	static class ViewHolder {
		HWMPlayerImage icon;
		TextView text;
		LinearLayout container;

	}
	
	public HWMChatAdapter(Context context, List<HWMMessage> data) {
		this.context = context; 
		this.data = data;
	}
	
	/**
	 * Only swaps the list reference and does not notify observers, so the list keeps showing old
	 * rows until it is told the data changed.
	 */
	public void UpdateData(List<HWMMessage> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a message when the list is
		// replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Converts dp sizes to pixels for this screen. At density 2.0, the 5dp padding becomes
		// 10px and the 50dp image width becomes 100px.
		float dp = parent.getResources().getDisplayMetrics().density;
		
		ViewHolder holder;
		HWMMessage message = data.get(position);
		
		if (convertView == null) {

            LinearLayout mainLinearLayout = new LinearLayout(context);
            convertView = mainLinearLayout;
            mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainLinearLayout.setPadding((int)(5.0f*dp), (int)(5.0f*dp), (int)(5.0f*dp), (int)(5.0f*dp));
            AbsListView.LayoutParams lparamLinearLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            mainLinearLayout.setLayoutParams(lparamLinearLayout);

            HWMPlayerImage playerImageView = new HWMPlayerImage(context, null, (int) (50.0f * dp), R.color.HWMMainColor, R.color.white, false, false);
            LinearLayout.LayoutParams lparam_image_view = new LinearLayout.LayoutParams((int)(50.0f*dp), LinearLayout.LayoutParams.MATCH_PARENT);
            playerImageView.setLayoutParams(lparam_image_view);

            TextView textView = new TextView(context);
            textView.setTextSize(14.0f);
            textView.setTextColor(ContextCompat.getColor(context, R.color.black));
            // A width of 0 with weight 1 gives the text all the width left after the fixed 50dp
            // image.
            LinearLayout.LayoutParams lparam_text_view = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            textView.setLayoutParams(lparam_text_view);


			holder = new ViewHolder();
			holder.icon = playerImageView;
			holder.text = textView;
			holder.container = mainLinearLayout;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		holder.text.setText(message.getText());

		holder.icon.setUser(message.getSender());
		
		// Children are removed and re-added on every bind because their order depends on the
		// sender, and a recycled row may have been laid out for the other side.
		holder.container.removeAllViews();
		// Resets the background before the current-user branch may tint it, so a recycled tinted
		// row does not keep its color for another sender.
		holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
		
		// This is a reference comparison, so the row is treated as the current user's only when
		// the sender is the very same object that the current-user lookup returns.
		if (message.getSender() == HWMUser.getParseCurrentUser()) {
			holder.text.setGravity(Gravity.RIGHT | Gravity.TOP);
			holder.container.addView(holder.text);
			holder.container.addView(holder.icon);
			holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.HWMMessageColor));
		} else {
			holder.container.addView(holder.icon);
			holder.text.setGravity(Gravity.LEFT | Gravity.TOP);
			holder.container.addView(holder.text);
		}

		return convertView;
	}

}
