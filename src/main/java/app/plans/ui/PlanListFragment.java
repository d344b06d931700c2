/*
 * Shows the list of plans. onCreateView inflates the layout and wires the terms row to a click
 * listener. Each resume starts a GetPlansTask whose results go to PlansResponseHandler. Tapping a
 * list item opens PlanInfoFragmentActivity with that Plan passed as an extra.
 */
package app.plans.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cloudphone.xwebphone.R;

import app.base.TrackedListFragment;
import app.plans.task.GetPlansTask;

import unique.packagename.features.plans.Plan;
import unique.packagename.features.plans.PlanInfoFragmentActivity;

public class PlanListFragment extends TrackedListFragment implements AdapterView.OnItemClickListener {
    /**
     * Source of the Plan for a clicked position; it must be non-null and hold Plan items before
     * any item click arrives.
     */
    public PlansAdapter planAdapter;
    public RelativeLayout termsRow;
    /**
     * Holds this fragment as the item listener; it is set in onCreateView.
     */
    public AdapterView.OnItemClickListener itemClickListener;
    public Activity activity;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.plan_title);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.plansactivity, container, false);

        termsRow = (RelativeLayout) v.findViewById(R.id.plan_terms_row);
        // Kept for the GetPlansTask started in onResume; onCreateView runs before onResume, so it
        // is set by then.
        activity = getActivity();
        itemClickListener = this;
        termsRow.setOnClickListener(new FragmentTermsClickListener(this));

        return v;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter item at the clicked position is cast to Plan and sent under key_plan, so
        // every item must be a Plan.
        Plan plan = (Plan) planAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), PlanInfoFragmentActivity.class);
        intent.putExtra("key_plan", plan);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // A new task is created on every resume, since an AsyncTask can execute only once, so
        // returning to the fragment reloads the list.
        super.onResume();
        (new GetPlansTask(new PlansResponseHandler(this), activity)).execute();
    }
}
