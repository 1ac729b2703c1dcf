/*
 * List adapter for documents that inflates a docs_item row only when no recycled view is offered,
 * caches a ViewHolder on the row's tag, and writes each document's name into it.
 */
package com.mivitra.taxidriver.client.feature.documents;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivitra.yepdrive.driver.R;

import unnamed.Document;

/**
 * Responsible for:
 * - Binding document names to list rows, reusing recycled row views
 */
class DocumentAdapter extends ArrayAdapter<Document> {

    private final Context context;

    /**
     * Passes resource 0 because getView inflates rows itself; the context must be an Activity,
     * since getView casts it to get a layout inflater.
     */
    DocumentAdapter(@NonNull Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ViewHolder holder;
        View v = convertView;
        if (v == null) {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            v = layoutInflater.inflate(R.layout.docs_item, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }
        else {
            // A recycled row carries the holder that was set on it when it was first inflated.
            holder = (ViewHolder) v.getTag();
        }

        Document document = getItem(position);
        // Null items are skipped, leaving the row's text unchanged.
        if (document != null) {
            holder.tvDocsName.setText(document.getDocumentName());
        }
        return v;
    }

    public class ViewHolder {

        @BindView(R.id.tvDocsName)
        TextView tvDocsName;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
