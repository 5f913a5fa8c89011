/*
 * Adapter for a plan's stages. Each row shows the stage name and its completed state, then fills a
 * LinearLayout with one text view per project. Completed projects get a check mark, and the
 * project the details activity has selected is highlighted. setData replaces the list and rebinds
 * every row.
 */
package com.selviro.ysframework.ui.drill.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selviro.ysframework.R;
import com.selviro.ysframework.http.api.LoadMyPlanDetailsDrillListApi;
import com.selviro.ysframework.http.api.LoadMyPlanDetailsStageListApi;
import com.selviro.ysframework.ui.drill.activity.MyPlanDetailsActivity;

import java.util.List;

/**
 *    desc   : 方案的阶段和各阶段的项目，完成的打勾，当前项目高亮
 */
public final class MyPlanDetailsAdapter extends RecyclerView.Adapter<MyPlanDetailsAdapter.Holder> {
    private final MyPlanDetailsActivity mActivity;
    /**
     * Null until setData is called, in which case getItemCount reports 0.
     */
    private List<LoadMyPlanDetailsStageListApi.Bean> mData;

    public MyPlanDetailsAdapter(MyPlanDetailsActivity activity) {
        mActivity = activity;
    }

    public void setData(List<LoadMyPlanDetailsStageListApi.Bean> data) {
        mData = data;
        // Rows do not watch the activity's selected project, so a change in that selection only
        // shows after the rows are bound again, for example through setData.
        notifyDataSetChanged();
    }

    public List<LoadMyPlanDetailsStageListApi.Bean> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_plan_stage_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LoadMyPlanDetailsStageListApi.Bean stage = mData.get(position);
        holder.name.setText(stage.getTbidocmentschemestageDesc());
        holder.state.setText(stage.isCompleted() ? R.string.completed : R.string.uncompleted);
        // Rows are recycled, so the previous stage's project views must be removed first, or
        // projects would pile up across binds.
        holder.projects.removeAllViews();
        // A stage with no project list still shows its name and state.
        if (stage.getDrillProjectList() == null) {
            return;
        }
        for (LoadMyPlanDetailsDrillListApi.Bean project : stage.getDrillProjectList()) {
            TextView view = (TextView) LayoutInflater.from(holder.itemView.getContext())
                    .inflate(R.layout.my_plan_project_item, holder.projects, false);
            view.setText((project.isCompleted() ? "✓ " : "") + project.tbidocmentschemestageprojectDesc);
            // The comparison is by reference, so the activity's selected project must be the same
            // object held in this list; an equal copy is not highlighted.
            view.setSelected(project == mActivity.mCurrentSelectDrillProject);
            holder.projects.addView(view);
        }
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;
        final LinearLayout projects;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_stage_name);
            state = view.findViewById(R.id.tv_stage_state);
            projects = view.findViewById(R.id.ll_stage_projects);
        }
    }
}
