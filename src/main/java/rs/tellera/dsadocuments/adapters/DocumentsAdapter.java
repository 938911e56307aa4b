/*
 * Lists document fields as rows, each showing its label, a " *" mark when the field is mandatory,
 * and the count of files already uploaded for it, read from the UploadSession singleton. The row's
 * image button shows a recycle-bin icon when files exist and a camera icon otherwise. Tapping it
 * reports the row position through OnDocumentClickedListener, and the caller decides what the tap
 * does.
 */
package rs.tellera.dsadocuments.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.UploadSession;
import rs.tellera.dsadocuments.models.Field;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {

    private Activity activity;

    /**
     * The caller's array is used directly, and its length fixes the row count.
     */
    private Field[] localDataSet;

    private OnDocumentClickedListener onDocumentClickedListener;

    public DocumentsAdapter(Field[] dataSet, Activity activity, OnDocumentClickedListener listener) {
        localDataSet = dataSet;
        this.activity = activity;
        onDocumentClickedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.form_document_row_item, viewGroup, false);

        return new ViewHolder(view, onDocumentClickedListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        Field item = localDataSet[position];
        String content = item.labela;

        if (item.obavezno) {
            content += " *";
        }

        // The count is asked for on every bind, so a rebind after an upload shows the new count.
        // Label "L", mandatory, with 2 files gives "L * (2)" and the bin icon.
        int files = UploadSession.getInstance().numberOfFiles(activity, item);

        if (files > 0) {
            viewHolder.getImageButton().setImageResource(R.drawable.ic_recycle_bin);
            content += " " + "(" + files + ")";
        } else {
            // Both branches set the icon, so a recycled row never keeps the other state.
            viewHolder.getImageButton().setImageResource(R.drawable.ic_camera);
        }

        viewHolder.getTextView().setText(content);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageButton imageButton;

        private OnDocumentClickedListener onDocumentClickedListener;

        public ViewHolder(View view, OnDocumentClickedListener listener) {
            super(view);

            onDocumentClickedListener = listener;

            textView = view.findViewById(R.id.textView);

            imageButton = view.findViewById(R.id.imageButton);
            // Only the image button reacts to taps; the rest of the row does not.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDocumentClickedListener.onDocumentClicked(getBindingAdapterPosition());
                }
            });
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageButton getImageButton() {
            return imageButton;
        }
    }

    @Override
    public int getItemCount() {
        return localDataSet.length;
    }

    public interface OnDocumentClickedListener {
        void onDocumentClicked(int position);
    }
}
