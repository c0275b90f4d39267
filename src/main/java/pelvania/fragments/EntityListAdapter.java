/*
 * Shows each field of an Entity as one group of an expandable list, and each group has exactly one
 * child holding that field's content. The constructor builds one content view per field and
 * chooses its class by field type. It stores the view in a SparseArray keyed by field index.
 * getChildView hands back those same cached instances instead of inflating new ones. Header rows
 * are inflated from a layout and recycled through convertView. Each header shows the field title,
 * an arrow for collapsibility and expansion state, and one of five background colours chosen by
 * position.
 */
package pelvania.fragments;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrobex.webtebandroid.R;

import pelvania.entity.Entity;
import pelvania.entity.Field;
import pelvania.fields.CommercialNameFieldView;
import pelvania.fields.HtmlFieldView;
import pelvania.fields.InstructionFieldView;
import pelvania.fields.ListFieldView;
import pelvania.fields.SideEffectFieldView;
import pelvania.fields.WarningFieldView;
import pelvania.views.DrugInteractionView;

public class EntityListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private Entity mEntity;
    /**
     * Maps field index to the view built for it. EMPTY fields and any type not handled in the
     * constructor get no entry. Entries are typed as Object, so getChildView must cast them back
     * by the field's type.
     */
    private SparseArray<Object> fieldViews;
    public EntityFragment mFragment;

    public EntityListAdapter(Context context, Entity entity) {
        mContext = context;
        mEntity = entity;

        fieldViews = new SparseArray<Object>();
        // The loop index x becomes the group position used by every lookup later. The field list
        // must therefore keep the same order and size after construction, since the cache is never
        // rebuilt.
        for (int x = 0; x < mEntity.mFields.size(); x++) {
            Field field = mEntity.mFields.get(x);

            switch (field.mFieldType) {
                case HTML:
                {
                    HtmlFieldView htmlView = new HtmlFieldView(mContext);
                    htmlView.loadWebView(field.mHtmlString);
                    // Gives the HTML view a reference back to this adapter.
                    htmlView.mListAdapter = this;

                    // Only field 0 gets the danger view, and only when it is an HTML field.
                    if (x == 0)
                        htmlView.addDangerView();

                    fieldViews.put(x, htmlView);
                }
                    break;
                case WARNING:
                {
                    WarningFieldView wrView = new WarningFieldView(mContext);
                    wrView.loadWithField(field);

                    fieldViews.put(x, wrView);
                }
                    break;
                case INSTRUCTION:
                {
                    InstructionFieldView insView = new InstructionFieldView(mContext);
                    insView.loadWithField(field);

                    fieldViews.put(x, insView);
                }
                    break;
                case SIDE_EFFECT:
                {
                    SideEffectFieldView seView = new SideEffectFieldView(mContext);
                    seView.loadWithField(field);

                    fieldViews.put(x, seView);
                }
                    break;
                case COMMERCIAL_NAME:
                {
                    CommercialNameFieldView cnView = new CommercialNameFieldView(mContext);
                    cnView.loadWithField(field);

                    fieldViews.put(x, cnView);
                }
                    break;
                case DRUG_INTERACTION:
                {
                    // This view takes the field in its constructor rather than through
                    // loadWithField.
                    DrugInteractionView dView = new DrugInteractionView(mContext, field);

                    fieldViews.put(x, dView);
                }
                    break;
                case LIST:
                {
                    ListFieldView lView = new ListFieldView(mContext);
                    lView.loadWithField(field);

                    fieldViews.put(x, lView);
                }
                    break;
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns the Field itself, the same object getGroup returns, because each group has a
        // single child; childPosition is ignored.
        return mEntity.mFields.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A constant id is enough because each group has one child, and hasStableIds reports
        // false.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        Field field = mEntity.mFields.get(groupPosition);

        // Each cast must match the class the constructor stored at the same index for this field
        // type. A mismatch throws ClassCastException.
        switch (field.mFieldType) {
            case HTML:
            {
                HtmlFieldView htmlView = (HtmlFieldView) fieldViews.get(groupPosition);
                // The cached HTML view is reloaded every time its child row is requested, for
                // example on each expansion or scroll back into view.
                htmlView.reload();
                return htmlView;
            }
            case WARNING:
            {
                WarningFieldView wrView = (WarningFieldView) fieldViews.get(groupPosition);
                return wrView;
		    }
            case INSTRUCTION:
            {
                InstructionFieldView insView = (InstructionFieldView) fieldViews.get(groupPosition);
                return insView;
		    }
            case SIDE_EFFECT:
            {
                SideEffectFieldView seView = (SideEffectFieldView) fieldViews.get(groupPosition);
                return seView;
		    }
            case COMMERCIAL_NAME:
            {
                CommercialNameFieldView cnView = (CommercialNameFieldView) fieldViews.get(groupPosition);
                return cnView;
		    }
            case DRUG_INTERACTION:
            {
                DrugInteractionView dView = (DrugInteractionView) fieldViews.get(groupPosition);
                return dView;
		    }
            case LIST:
            {
                ListFieldView lView = (ListFieldView) fieldViews.get(groupPosition);
                return lView;
		    }
            case EMPTY:
            {
                // EMPTY fields get a fresh blank layout on each call, since nothing was cached for
                // them.
                return new RelativeLayout(mContext);
		    }
        }

        // Reached only for a field type with no case above; the recycled view is returned
        // unchanged and may be null.
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The single child is the field's content view.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mEntity.mFields.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mEntity.mFields.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the position itself. With hasStableIds false, the list does not rely on
        // ids staying fixed across data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Field field = (Field) getGroup(groupPosition);
        // A new header is inflated only when there is no view to recycle. Every property below is
        // reset on each call so a recycled header does not keep another group's title, arrow or
        // colour.
        if (convertView == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.entity_header, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.entity_header_text);
        // A null title, or the literal text "null", falls back to the default header string.
        if (field.mTitle != null && !field.mTitle.equals("null"))
            lblListHeader.setText(field.mTitle);
        else
            lblListHeader.setText(mContext.getResources().getString(R.string.entity_empty_header_title));
        ImageView arrowImage = (ImageView) convertView.findViewById(R.id.entity_header_arrow_image);

        // INVISIBLE still reserves the arrow's space in the layout, unlike GONE.
        if (field.mIsCollapsable)
            arrowImage.setVisibility(View.VISIBLE);
        else
            arrowImage.setVisibility(View.INVISIBLE);

        // Points up when the group is open and down when it is closed.
        if (isExpanded)
            arrowImage.setImageResource(R.drawable.doctor_wizard_arrow_up_white);
        else
            arrowImage.setImageResource(R.drawable.doctor_wizard_arrow_down_white);

        // Backgrounds cycle through five colours. For example, position 7 gives 7 % 5 = 2, which
        // selects colour 3, and positions are never negative, so one of the cases always matches.
        switch (groupPosition % 5) {
            case 0:
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.entity_header_bg_color_1));
                break;
            case 1:
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.entity_header_bg_color_2));
                break;
            case 2:
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.entity_header_bg_color_3));
                break;
            case 3:
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.entity_header_bg_color_4));
                break;
            case 4:
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.entity_header_bg_color_5));
                break;
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows can be selected and receive clicks.
        return true;
    }

}
