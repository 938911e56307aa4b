/*
 * Shows a list of application records as rows, each filled from one ApplicationResource: a name
 * line built from the person's name and personal id, the coreKd2Id, the external status
 * description, a date, and a background color chosen from the external status. The adapter keeps
 * the caller's list and activity. It inflates rows in onCreateViewHolder, fills them in
 * onBindViewHolder and reports row taps through OnApplicationResourceListener with the tapped
 * adapter position. The same listener instance is stored in every ViewHolder, so the caller maps
 * the position back to its own list.
 */
package rs.tellera.dsadocuments.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.models.ApplicationResource;

public class ApplicationResourceAdapter extends RecyclerView.Adapter<ApplicationResourceAdapter.ViewHolder> {

    /**
     * Used only to read colors from resources with the activity's theme when row backgrounds are
     * set.
     */
    private Activity activity;

    /**
     * The caller's list is kept by reference, so after the caller changes it, a RecyclerView
     * notify call is needed before the rows refresh.
     */
    private ArrayList<ApplicationResource> localDataSet;

    private ApplicationResourceAdapter.OnApplicationResourceListener onApplicationResourceListener;

    public ApplicationResourceAdapter(ArrayList<ApplicationResource> dataSet, Activity activity, ApplicationResourceAdapter.OnApplicationResourceListener listener) {
        localDataSet = dataSet;
        this.activity = activity;
        this.onApplicationResourceListener = listener;
    }

    /**
     * Rows are inflated with attachToRoot false because RecyclerView attaches them itself; each
     * holder gets the adapter's listener.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.application_resource_row_item, viewGroup, false);

        return new ViewHolder(view, onApplicationResourceListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Pieces are appended only when non-null and non-empty. A name N and id X give "N   X"
        // with three spaces, a name alone keeps its trailing spaces, and with neither the line is
        // empty.
        String nameText = "";

        ApplicationResource item = localDataSet.get(position);

        if (item.getFirstAndLastName() != null && !item.getFirstAndLastName().isEmpty()) {
            nameText += item.getFirstAndLastName() + "   ";
        }

        if (item.personalIdNumber != null && !item.personalIdNumber.isEmpty()) {
            nameText += item.personalIdNumber;
        }

        viewHolder.getNameTextView().setText(nameText);

        // Zero or negative ids show as blank, so the 0 of an unset int never appears; 42 shows as
        // "42".
        String kd2Id = item.coreKd2Id > 0 ? String.valueOf(item.coreKd2Id) : "";
        viewHolder.getKd2IdTextView().setText(kd2Id);

        String descriptionText = "";
        if (item.externalStatusDescription != null && !item.externalStatusDescription.isEmpty()) {
            descriptionText += item.externalStatusDescription;
        }
        // Text is set on every bind, blank when missing, so a recycled row never keeps the
        // previous item's text.
        viewHolder.getStatusTextView().setText(descriptionText);

        // A non-empty applicationDate is shown first. Otherwise date is shown when it is not null,
        // and else the text is cleared.
        if (item.applicationDate != null && item.applicationDate.length() > 0) {
            viewHolder.getDateTextView().setText(item.applicationDate);
        } else if (item.date != null) {
            viewHolder.getDateTextView().setText(item.date);
        } else {
            viewHolder.getDateTextView().setText("");
        }

        // Every branch of setStatusColor sets a color, including the default, which also resets
        // recycled rows.
        setStatusColor(viewHolder.itemView, item.externalStatus);
    }

    /**
     * Statuses 0, 1, 2, 10 and 11 get dark green, 3 bright yellow, 4, 5 and 13 bright green, and
     * 6, 7 and 9 bright red. Status 8 gets the silver color, and any other value, such as 12, 14,
     * 15 or 16, gets white. The color is read through the activity's theme on each call.
     */
    private void setStatusColor(View view, int status) {
        switch (status) {
            case ApplicationResource.UNOS_U_TOKU:
            case ApplicationResource.SPREMAN_ZA_SLANJE:
            case ApplicationResource.POSLAT:
            case ApplicationResource.REWORK:
            case ApplicationResource.ODSTAMPAN:
                view.setBackgroundColor(activity.getResources().getColor(R.color.green_dark, activity.getTheme()));
                break;
            case ApplicationResource.STORNIRAN_UNOS:
                view.setBackgroundColor(activity.getResources().getColor(R.color.yellow_bright, activity.getTheme()));
                break;
            case ApplicationResource.ODOBREN:
            case ApplicationResource.SPREMAN_ZA_STAMPU:
            case ApplicationResource.AKTIVAN:
                view.setBackgroundColor(activity.getResources().getColor(R.color.green_bright, activity.getTheme()));
                break;
            case ApplicationResource.ODBIJEN_RESUBMIT:
            case ApplicationResource.ODBIJEN:
            case ApplicationResource.STORNIRAN:
                view.setBackgroundColor(activity.getResources().getColor(R.color.red_bright, activity.getTheme()));
                break;
            case ApplicationResource.REALIZOVAN:
                view.setBackgroundColor(activity.getResources().getColor(R.color.sivler_bright, activity.getTheme()));
                break;
            default:
                view.setBackgroundColor(activity.getResources().getColor(R.color.white, activity.getTheme()));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return localDataSet.size();
    }

    /**
     * Looks up the four text views once per inflated row, so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameTextView;
        private final TextView dateTextView;
        private final TextView statusTextView;
        private final TextView kd2IdTextView;
        private ApplicationResourceAdapter.OnApplicationResourceListener onApplicationResourceListener;

        public ViewHolder(View view, ApplicationResourceAdapter.OnApplicationResourceListener onApplicationResourceListener) {
            super(view);
            this.onApplicationResourceListener = onApplicationResourceListener;
            nameTextView = view.findViewById(R.id.textView1);
            dateTextView = view.findViewById(R.id.textView2);
            statusTextView = view.findViewById(R.id.textView3);
            kd2IdTextView = view.findViewById(R.id.textView4);
            // The whole row is the click target, not one child view.
            view.setOnClickListener(this);
        }

        public TextView getNameTextView() {
            return nameTextView;
        }

        public TextView getDateTextView() {
            return dateTextView;
        }

        public TextView getStatusTextView() {
            return statusTextView;
        }

        public TextView getKd2IdTextView() {
            return kd2IdTextView;
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time rather than bind time, so it follows inserts and
            // removals. When the row is not bound it can be RecyclerView.NO_POSITION (-1), and it
            // is passed on unchanged.
            onApplicationResourceListener.onApplicationResourceClick(getBindingAdapterPosition());
        }
    }

    public interface OnApplicationResourceListener {
        void onApplicationResourceClick(int position);
    }

}
