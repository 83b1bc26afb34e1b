/*
 * Shows a list of courses as collapsible groups, each headed by its subject name, with exactly one
 * child row per course listing its assignment, test, handout and syllabus counts. Group and child
 * rows are inflated once and then reused: a view holder caches each row's subviews and is stored
 * in the row's tag. Every count arrives as a string, and a count of "0" hides its line. The two
 * holder fields are reassigned on every bind, so they only point at the row being bound during the
 * current call.
 */
package com.app.spardhamantraacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.spardhamantraacademy.Model.GeneralVO;
import com.app.spardhamantraacademy.R;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    Context context;
    /**
     * Backing list, stored as given; each group position indexes straight into it, so the group
     * count is its size.
     */
    List<GeneralVO.CourseVO> courses;
    /**
     * Overwritten on every getGroupView call, so it only refers to the row currently being bound.
     */
    private GroupViewHolder groupViewHolder;
    private ChildViewHolder childViewHolder;

    public ExpandableListAdapter(Context context,List<GeneralVO.CourseVO> courses){
        this.context = context;
        this.courses = courses;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The single child row draws fields of the course itself, so the course at the group
        // position is returned for any child position.
        return courses.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the row's own layout parameters are not applied from
            // the list.
            view = inflater.inflate(R.layout.expandable_list_child_view, null);

            childViewHolder = new ChildViewHolder();
            childViewHolder.assignmentLayout = view.findViewById(R.id.lLayout1);
            childViewHolder.handoutsLayout = view.findViewById(R.id.lLayout2);
            childViewHolder.testsLayout = view.findViewById(R.id.lLayout3);
            childViewHolder.syllabusLayout = view.findViewById(R.id.lLayout4);

            childViewHolder.assignmentText = view.findViewById(R.id.tvAssignment);
            childViewHolder.testsText = view.findViewById(R.id.tvTests);
            childViewHolder.handoutsText = view.findViewById(R.id.tvHandouts);
            childViewHolder.syllabusText = view.findViewById(R.id.tvSyllabus);

            // The holder is stored under a keyed tag; View.setTag(int, Object) needs the key to be
            // an app resource id, and the layout id meets that.
            view.setTag(R.layout.expandable_list_child_view, childViewHolder);

        } else {
            childViewHolder = (ChildViewHolder) view.getTag(R.layout.expandable_list_child_view);
        }

        // Each line is reset to VISIBLE when its count is not "0", because a reused row may still
        // be hidden from an earlier course. For example, assignment "0" gives GONE, while "3"
        // shows the line with "(3)" after its label. The match is an exact string compare, so "00"
        // or " 0" would still show.
        if (courses.get(groupPosition).assignment.equals("0")) {
            childViewHolder.assignmentLayout.setVisibility(View.GONE);
        } else {
            childViewHolder.assignmentLayout.setVisibility(View.VISIBLE);
            childViewHolder.assignmentText.setText("Assignmets ("+courses.get(groupPosition).assignment+")");
        }
        if (courses.get(groupPosition).tests.equals("0")) {
            childViewHolder.testsLayout.setVisibility(View.GONE);
        } else {
            childViewHolder.testsLayout.setVisibility(View.VISIBLE);
            childViewHolder.testsText.setText("Tests ("+courses.get(groupPosition).tests+")");
        }
        if (courses.get(groupPosition).handouts.equals("0")) {
            childViewHolder.handoutsLayout.setVisibility(View.GONE);
        } else {
            childViewHolder.handoutsLayout.setVisibility(View.VISIBLE);
            childViewHolder.handoutsText.setText("Handouts ("+courses.get(groupPosition).handouts+")");
        }
        if (courses.get(groupPosition).syllabus.equals("0")) {
            childViewHolder.syllabusLayout.setVisibility(View.GONE);
        } else {
            childViewHolder.syllabusLayout.setVisibility(View.VISIBLE);
            childViewHolder.syllabusText.setText("Syllabus ("+courses.get(groupPosition).syllabus+")");
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every course has exactly one child row, the summary of its four counts.
        return 1;
    }

    @Override
    public GeneralVO.CourseVO getGroup(int groupPosition) {
        return courses.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return courses.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position is used as the id; because hasStableIds is false, these ids are not relied
        // on across data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {

            LayoutInflater inf = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inf.inflate(R.layout.expandable_list_group_view,null);

            groupViewHolder = new GroupViewHolder();
            groupViewHolder.subjectNameText = view.findViewById(R.id.tvSubjectName);
            groupViewHolder.dropDownImage = view.findViewById(R.id.ivDropDown);

            // The group holder uses the default untagged slot, unlike the child row's keyed tag.
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }
		/* This is used to set the drop down arrow image for the group view */
        int imageResourceId = isExpanded ? R.drawable.minus
                : R.drawable.plus;
        // The icon is set again on every bind: minus when expanded, plus when collapsed, so a
        // reused row never keeps the previous group's state.
        groupViewHolder.dropDownImage.setImageResource(imageResourceId);

        groupViewHolder.subjectNameText.setText(getGroup(groupPosition).subject_name);

        return view;

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows only display counts, so they cannot be selected.
        return false;
    }

    public final class GroupViewHolder {
        TextView subjectNameText;
        ImageView dropDownImage;
    }

    public final class ChildViewHolder {
        LinearLayout assignmentLayout,handoutsLayout,testsLayout,syllabusLayout;
        TextView syllabusText,testsText,handoutsText,assignmentText;
    }
}
