/*
 * Supplies a list with rows of player answers, where each add call stores an item holding one
 * answer, or two answers side by side, parsed from a JSON object or a map. getView picks a row
 * builder by the item's subclass. The builder creates a horizontal row only when the recycled view
 * lacks a matching holder in its tag, then always calls updateView to bind the current answers.
 * updateView sets the answer text, strikes it through and makes it tappable when incorrect, and
 * fills a coloured point badge from point and isCorrect. Tapping a wrong answer forwards its
 * displayed text to the listener given at construction.
 */
package com.torbenor.petitbac.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torbenor.petitbac.R;
import com.torbenor.petitbac.managers.HWMFontManager;
import com.torbenor.petitbac.utility.HWMAutoResizeTextView;
import com.torbenor.petitbac.utility.HWMConstants;
import com.torbenor.petitbac.utility.HWMUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HWMReliefAnswersAdapter extends BaseAdapter {
    /*********** Data *************/

    private List<HWMReliefAnswersAdapterItem> items = new ArrayList<HWMReliefAnswersAdapterItem>();

    /************ Objects *********/

    private Context context;
    /**
     * May be null; the click handler checks it, so a null listener just disables reporting of
     * wrong answers.
     */
    private HWMIReliefAnswersAdapter iReliefAnswersAdapter;

    public HWMReliefAnswersAdapter(Context context, HWMIReliefAnswersAdapter _iReliefAnswersAdapter) {
        this.context = context;
        iReliefAnswersAdapter = _iReliefAnswersAdapter;
    }

    /********** clear items **********/
    public void clearItems() {
        // Only empties the list and does not call notifyDataSetChanged, so the caller must do that
        // for the list to redraw.
        items.clear();
    }

    /********** Add ***********/
    public void addPlayerAnswers(JSONObject wordsList, int textColor) {
        // Answers built from JSON always count as correct; only the text and points are read.
        items.add(new HWMPlayerAnswersAdapterItem(wordsList, textColor));
    }

    public void addPlayerAnswers(Map<String, Object> wordsList, int textColor) {
        items.add(new HWMPlayerAnswersAdapterItem(wordsList, textColor));
    }

    /**
     * Both answers in a paired row are drawn in black; no colour parameter is taken.
     */
    public void addPlayersAnswers(Map<String, Object> wordsList1, Map<String, Object> wordsList2) {
        items.add(new HWMPlayersAnswersAdapterItem(wordsList1, wordsList2));
    }

    /********* Adapter part *************/

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item after clearItems and new
        // adds.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Refreshed from the parent's density on every call; both builders read this field for the
        // row height and margins, so it must be set before they run.
        dp = parent.getResources().getDisplayMetrics().density;

        HWMReliefAnswersAdapterItem currentCell = items.get(position);

        View currentView = convertView;

        if (currentCell instanceof HWMPlayersAnswersAdapterItem) {
            currentView = getPlayersAnswersView((HWMPlayersAnswersAdapterItem) currentCell, convertView);
        } else if (currentCell instanceof HWMPlayerAnswersAdapterItem) {
            currentView = getPlayerAnswersView((HWMPlayerAnswersAdapterItem) currentCell, convertView);
        }

        return currentView;
    }

    private float dp;

    private View getPlayerAnswersView(HWMPlayerAnswersAdapterItem cell, View cellView) {
        View view = cellView;

        HWMPlayerAnswersCellViewHolder holder = null;

        if (view != null) {
            Object tag = view.getTag();

            // Both row kinds share the same recycling pool, so a convertView built for the other
            // kind carries the other holder type; holder then stays null and a fresh row is built.
            if (tag != null && tag instanceof HWMPlayerAnswersCellViewHolder) {
                holder = ((HWMPlayerAnswersCellViewHolder) tag);
            }
        }

        if (view == null || holder == null) {
            LinearLayout mainLayout = new LinearLayout(context);
            view = mainLayout;
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The row is fixed at 26dp high; with density 2.0 that is 52 pixels.
            mainLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (26.0f * dp)));

            LinearLayout firstEmptyLayout = new LinearLayout(context);
            firstEmptyLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The weights 1:3:1 centre the answer in the middle three fifths of the row, with the
            // two spacers left empty.
            firstEmptyLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            mainLayout.addView(firstEmptyLayout);

            HWMPlayerAnswerView currentView = new HWMPlayerAnswerView(context, true, Gravity.START);
            currentView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3.0f));
            mainLayout.addView(currentView);

            LinearLayout secondEmptyLayout = new LinearLayout(context);
            secondEmptyLayout.setOrientation(LinearLayout.HORIZONTAL);
            secondEmptyLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            mainLayout.addView(secondEmptyLayout);

            holder = new HWMPlayerAnswersCellViewHolder();
            holder.playerAnswerView = currentView;

            view.setTag(holder);
        }

        // Runs for new and recycled rows alike, so a reused row always shows this position's
        // answer.
        holder.playerAnswerView.updateView(cell.playerAnswer);

        return view;
    }

    private View getPlayersAnswersView(HWMPlayersAnswersAdapterItem cell, View cellView) {
        View view = cellView;

        HWMPlayersAnswersCellViewHolder holder = null;

        if (view != null) {
            Object tag = view.getTag();

            if (tag != null && tag instanceof HWMPlayersAnswersCellViewHolder) {
                holder = ((HWMPlayersAnswersCellViewHolder) tag);
            }
        }

        if (view == null || holder == null) {
            LinearLayout mainLayout = new LinearLayout(context);
            view = mainLayout;
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);

            mainLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (26.0f * dp)));

            // The first answer has its badge after the text and the second has its badge first, so
            // the two badges meet in the middle with the answers toward the outer edges, 5dp from
            // each side.
            HWMPlayerAnswerView firstView = new HWMPlayerAnswerView(context, true, Gravity.RIGHT);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutParams1.setMargins((int) (5.0f * dp), 0, 0, 0);
            mainLayout.addView(firstView, layoutParams1);

            HWMPlayerAnswerView secondView = new HWMPlayerAnswerView(context, false, Gravity.LEFT);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutParams2.setMargins(0, 0, (int) (5.0f * dp), 0);
            mainLayout.addView(secondView, layoutParams2);

            holder = new HWMPlayersAnswersCellViewHolder();
            holder.playerAnswerView1 = firstView;
            holder.playerAnswerView2 = secondView;

            view.setTag(holder);
        }

        holder.playerAnswerView1.updateView(cell.playerAnswer1);
        holder.playerAnswerView2.updateView(cell.playerAnswer2);

        return view;
    }

    /*************** View holders ****************/
    static class HWMPlayersAnswersCellViewHolder {
        HWMPlayerAnswerView playerAnswerView1;
        HWMPlayerAnswerView playerAnswerView2;
    }

    static class HWMPlayerAnswersCellViewHolder {
        HWMPlayerAnswerView playerAnswerView;
    }

    private class HWMPlayerAnswerView extends LinearLayout {
        public HWMAutoResizeTextView answerTextView;
        public TextView pointTextView;

        /**
         * Taken from HWMConstants.getDp, separate from the adapter's own dp field.
         */
        private float dp;

        private Context context;

        public HWMPlayerAnswerView(Context context, boolean pointOnRight, int horizontalGravity) {
            super(context);

            dp = HWMConstants.getDp(context);

            this.context = context;

            initView(pointOnRight, horizontalGravity);
        }

        private void initView(boolean pointOnRight, int horizontalGravity) {
            this.setOrientation(LinearLayout.HORIZONTAL);

            answerTextView = new HWMAutoResizeTextView(context);
            // Up to two lines at size 13, with 6 passed as the minimum size to
            // HWMAutoResizeTextView, and an ellipsis at the end.
            answerTextView.setGravity(horizontalGravity|Gravity.CENTER_VERTICAL);
            answerTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoMedium.otf"));
            answerTextView.setSingleLine(false);
            answerTextView.setMaxLines(2);
            answerTextView.setTextSize(13);
            answerTextView.setMinTextSize(6);
            answerTextView.setLineSpacing(0, 0.8f);
            // The negative top padding, together with the 0.8 line spacing, pulls the two lines
            // upward inside the fixed row height.
            answerTextView.setPadding(0, (int) (-4.0f * dp), 0, 0);
            answerTextView.setEllipsize(TextUtils.TruncateAt.END);


            LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            // Puts a 5dp gap only on the side that faces the badge.
            answerParams.setMargins((int) ((pointOnRight ? 0 : 5) * dp), 0, (int) ((pointOnRight ? 5 : 0) * dp), 0);
            this.addView(answerTextView, answerParams);

            LinearLayout pointLayout = new LinearLayout(context);
            pointLayout.setOrientation(LinearLayout.HORIZONTAL);
            pointLayout.setPadding((int) (5.0f * dp), (int) (2.0f * dp), (int) (5.0f * dp), (int) (2.0f * dp));
            pointLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (42.0f * dp), LinearLayout.LayoutParams.MATCH_PARENT));
            // Index 1 places the badge after the answer, and index 0 places it before.
            this.addView(pointLayout, (pointOnRight ? 1 : 0));

            pointTextView = new TextView(context);
            pointTextView.setTextSize(16);
            pointTextView.setIncludeFontPadding(false);
            pointTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            pointTextView.setGravity(Gravity.CENTER);
            pointTextView.setTypeface(HWMFontManager.getTypeface(context, "fonts/HVD Fonts - MikadoBold.otf"));
            pointTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            pointLayout.addView(pointTextView);
        }

        private void setPointBackgroundColor(int color) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(ContextCompat.getColor(context, color));
            // The radius is 10 raw pixels and is not scaled by dp.
            shape.setCornerRadius(10);

            // setBackground exists only from API 16, so older devices take the deprecated call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                pointTextView.setBackgroundDrawable(shape);
            } else {
                pointTextView.setBackground(shape);
            }
        }

        public void updateView(HWMPlayerAnswer playerAnswer) {
            // A null answer hides both views. This happens when the item was built with null
            // input; a non-null map with no text key yields an empty string, which still shows the
            // badge.
            if (playerAnswer.answer != null) {
                answerTextView.setVisibility(View.VISIBLE);
                pointTextView.setVisibility(View.VISIBLE);

                answerTextView.setText(HWMUtility.capitalize(playerAnswer.answer, false));

                answerTextView.setTextColor(ContextCompat.getColor(context, playerAnswer.textColor));

                // Both branches reset the strike-through flag and the click listener because the
                // view may be recycled; otherwise a previous row's strike-through or handler would
                // carry over.
                if (!playerAnswer.isCorrect) {
                    answerTextView.setPaintFlags(answerTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    answerTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (iReliefAnswersAdapter != null) {
                                // Sends the displayed text, which is the capitalize result, not
                                // the raw answer string.
                                iReliefAnswersAdapter.submitWrongAnswer(answerTextView.getText().toString());
                            }
                        }
                    });
                } else {
                    answerTextView.setPaintFlags(answerTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    answerTextView.setOnClickListener(null);
                }

                // For example, point 0 and correct gives "+1", point 0 and incorrect gives "0",
                // point 2 gives "+2", and point -1 gives "-1".
                pointTextView.setText(playerAnswer.point == 0 ? (playerAnswer.isCorrect ? "+1" : "0") : ((playerAnswer.point > 0 ? "+" : "") + String.valueOf(playerAnswer.point)));

                int color = R.color.HWMGameRegularAnswerColor;

                // Point 0 and incorrect gives the wrong colour, point 0 and correct or point 1
                // gives the regular colour, point 2 gives the rare colour, and any other value,
                // including 3 or a negative number, gives the super-rare colour.
                if (playerAnswer.point == 0) {
                    if (!playerAnswer.isCorrect) {
                        color = R.color.HWMGameWrongAnswerColor;
                    }
                } else if (playerAnswer.point == 1) {
                    color = R.color.HWMGameRegularAnswerColor;
                } else if (playerAnswer.point == 2) {
                    color = R.color.HWMGameRareAnswerColor;
                } else {
                    color = R.color.HWMGameSuperRareAnswerColor;
                }

                setPointBackgroundColor(color);

                // Shifts the label 2dp right for the "0" badge and 2dp left for all others.
                pointTextView.setPadding((int) ((playerAnswer.point == 0 && !playerAnswer.isCorrect ? 2 : -2) * dp), 0, 0, 0);
            } else {
                answerTextView.setVisibility(View.GONE);
                pointTextView.setVisibility(View.GONE);
            }
        }
    }

    /*************** Structure **************/
    private class HWMReliefAnswersAdapterItem {
        // Base type of every kind of cell
    }

    private class HWMPlayersAnswersAdapterItem extends HWMReliefAnswersAdapterItem {
        public HWMPlayerAnswer playerAnswer1;
        public HWMPlayerAnswer playerAnswer2;

        public HWMPlayersAnswersAdapterItem(Map<String, Object> wordList1, Map<String, Object> wordList2) {
            super();

            playerAnswer1 = new HWMPlayerAnswer(wordList1, R.color.black);
            playerAnswer2 = new HWMPlayerAnswer(wordList2, R.color.black);
        }
    }

    private class HWMPlayerAnswersAdapterItem extends HWMReliefAnswersAdapterItem {
        public HWMPlayerAnswer playerAnswer;

        public HWMPlayerAnswersAdapterItem(JSONObject wordList, int textColor) {
            super();

            playerAnswer = new HWMPlayerAnswer(wordList, textColor);
        }

        public HWMPlayerAnswersAdapterItem(Map<String, Object> wordList, int textColor) {
            super();

            playerAnswer = new HWMPlayerAnswer(wordList, textColor);
        }
    }

    /**
     * Answer data for one badge and text pair; textColor holds a colour resource id, not a colour
     * value.
     */
    private class HWMPlayerAnswer {
        public String answer;
        public boolean isCorrect;
        public int point;
        public int textColor;

        public HWMPlayerAnswer(JSONObject input, int _textColor) {
            if (input != null) {
                // optString gives an empty string for a missing key and optInt gives 0, so
                // non-null JSON never leaves answer null.
                answer = input.optString("V");
                isCorrect = true;
                point = input.optInt("P");
            }

            // Set even for null input, which leaves answer null so that updateView hides the row's
            // views.
            textColor = _textColor;
        }

        public HWMPlayerAnswer(Map<String, Object> input, int _textColor) {
            if (input != null) {
                // "proposition" takes precedence over "V", and later "point" over "P"; when
                // neither key is present the answer is an empty string and the point is 0.
                Object answerObj = input.get("proposition");

                Object alternativeAnswerObj = input.get("V");

                if (answerObj != null) {
                    answer = answerObj.toString();
                } else if (alternativeAnswerObj != null) {
                    answer = alternativeAnswerObj.toString();
                } else {
                    answer = "";
                }

                isCorrect = true;

                if (input.get("correct") != null) {
                    // Boolean.valueOf returns true only for the text "true" in any letter case;
                    // anything else makes the answer incorrect.
                    isCorrect = Boolean.valueOf(input.get("correct").toString());
                }

                Object pointObj = input.get("point");
                Object alternativePoinObj = input.get("P");
                if (pointObj != null) {
                    // Integer.valueOf throws NumberFormatException for text that is not a plain
                    // integer, such as "1.0".
                    point = Integer.valueOf(pointObj.toString());
                } else if (alternativePoinObj != null) {
                    point = Integer.valueOf(alternativePoinObj.toString());
                } else {
                    point = 0;
                }
            }

            textColor = _textColor;
        }
    }

    /********* Interface ***********/
    public interface HWMIReliefAnswersAdapter {
        /**
         * Receives the displayed, capitalized text of a struck-through answer when the user taps
         * it.
         */
        public void submitWrongAnswer(String answer);
    }

}
