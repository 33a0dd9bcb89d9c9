/*
 * Shows a read-only list of topics, one line per row giving its 1-based number, the topic text and
 * the correct answer.
 */
package com.xq.shoujisuo.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.base.BaseAdapter;
import com.xq.shoujisuo.R;
import com.xq.shoujisuo.app.AppAdapter;

import app.bean.TopicBean;

public final class TopicLookOverAdapter extends AppAdapter<TopicBean> {
    public TopicLookOverAdapter(Context context){
        super(context);
    }

    public final class ProblemViewHolder extends BaseAdapter<?>.ViewHolder{
        private final AppCompatTextView problemInfoView;
        private ProblemViewHolder(){
            super(R.layout.problem_look_over_item);
            this.problemInfoView = findViewById(R.id.tv_problem_info);
        }
        @Override
        public void onBindView(int position){
            // For position 0 the row reads "1." followed by the topic, then " 答案：" and the answer.
            problemInfoView.setText((position + 1) +"."+ getData().get(position).getTopic()+" 答案："+getData().get(position).getCorrectAnswer());
        }
    }
    @NonNull
    @Override
    public ProblemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        return new TopicLookOverAdapter.ProblemViewHolder();
    }

    @Override
    public int getItemCount(){
        return getCount();
    }
    @Override
    public int getItemViewType(int position){
        // Returning the position gives each row its own view type, so RecyclerView never reuses a
        // holder from one position at another.
        return position;
    }
}
