/*
 * Shows a help list of question-and-answer rows read from the bundled help.json asset, followed by
 * one extra footer row. The constructor parses the asset with Gson into the question list.
 * getItemCount adds one row for the footer, getItemViewType marks that last position as type 1,
 * and onCreateViewHolder and onBindViewHolder branch on that type. If reading or parsing fails,
 * the list stays null and the adapter reports no rows at all, not even the footer.
 */
package com.mirivik.cmpoints.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.R;
import com.mirivik.cmpoints.util.BrowserUtils;
import com.mirivik.cmpoints.util.FileUtils;
import com.mirivik.cmpoints.entity.QuestionEntity;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter {

    public HelpAdapter() {
        try {
            // Any exception from reading or parsing is caught below and leaves questions null.
            String json = FileUtils.readAssetFile(AppContext.context, "help.json");
            Gson gson = new Gson();
            questions = gson.fromJson(json, new TypeToken<List<QuestionEntity>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<QuestionEntity> questions; // 问题列表

    @Override
    public int getItemViewType(int position) {
        // With 5 questions there are 6 rows, so position 5 is the footer (type 1) and positions 0
        // to 4 are questions (type 0).
        return position == getItemCount() - 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
            return new HelpViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_more, parent, false);
            return new HelpMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind, because its button listener is set once in its holder's
        // constructor.
        if (getItemViewType(position) != 1) {
            HelpViewHolder helpHolder = (HelpViewHolder) holder;
            QuestionEntity item = questions.get(position);
            helpHolder.questionView.setText(item.question);
            helpHolder.answerView.setText(item.answer);
        }
    }

    @Override
    public int getItemCount() {
        return questions != null ? questions.size() + 1 : 0;
    }

    public static class HelpViewHolder extends RecyclerView.ViewHolder {
        private TextView questionView;
        private TextView answerView;

        public HelpViewHolder(View itemView) {
            super(itemView);
            questionView = (TextView) itemView.findViewById(R.id.help_tv_question);
            answerView = (TextView) itemView.findViewById(R.id.help_tv_answer);
        }
    }

    public static class HelpMoreViewHolder extends RecyclerView.ViewHolder {

        public HelpMoreViewHolder(View itemView) {
            super(itemView);
            View button = itemView.findViewById(R.id.help_btn_confirm);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer button opens a fixed help page in the browser.
                    BrowserUtils.openUrl(v.getContext(), "http://jf.10086.cn/help/100000000000016.html");
                }
            });
        }
    }
}
