/*
 * Lists the driver's documents. It sends a get_documents socket request carrying the driver type,
 * fills the adapter when a successful reply arrives, and re-sends the request on pull-to-refresh.
 * Tapping a row opens DocumentDetailActivity, telling it by file extension whether to show an
 * image or an embedded document.
 */
package com.mivitra.taxidriver.client.feature.documents;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.mivitra.yepdrive.driver.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogHelper;
import unnamed.BaseFragment;
import unnamed.SocketRequest;
import unnamed.LocalDataStore;
import unnamed.Document;
import unnamed.RequestResult;

/**
 * Responsible for:
 * Requesting the driver's documents from the server and rendering them to the list
 */
public class DocumentFragment extends BaseFragment {

    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.lvDocs)
    ListView lvDocs;

    DocumentAdapter adapter;
    private ArrayList<Document> documents;

    @Override
    public int getLayoutResId() {
        return R.layout.docs_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setTitleRes(R.string.menu_docs);

        adapter = new DocumentAdapter(getActivity());
        lvDocs.setAdapter(adapter);
        // The request is sent only after the adapter is attached, because onSocketResponse fills
        // that adapter.
        lvDocs.setOnItemClickListener((parent, view1, position, id) -> handleItemClick(parent, view1, position, id));
        requestDocuments();

        swipe_refresh_list.setOnRefreshListener(() -> reloadDocuments());
    }

    private void handleItemClick(AdapterView parent, View view1, int position, long id) {
        OnItemClick(position);
    }

    /**
     * Clears the list before re-requesting, so old rows are not shown while the reply is pending;
     * the refresh colors are set again on each pull.
     */
    private void reloadDocuments() {
        if (adapter != null) {
            adapter.clear();
        }
        swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
        requestDocuments();
    }

    public void OnItemClick(int mPosition) {
        Document document = adapter.getItem(mPosition);
        openDocument(document);
    }

    private void openDocument(Document document) {
        String url = document.getDocumentUrl();
        Intent i = new Intent(getActivity(), DocumentDetailActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("document", document);
        // The extension comes from the document URL; for a URL such as a/b/scan.PDF it is PDF,
        // which is lowercased to pdf below.
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        // With no extension the method returns silently: no activity is started and no message is
        // shown.
        if (TextUtils.isEmpty(ext)) return;

        // jpg, jpeg and png open as an image; doc, docx, xls, xlsx and pdf open in the web view;
        // any other extension only shows the unsupported-file message.
        switch (ext.toLowerCase()) {
            case "jpg":
            case "jpeg":
            case "png":
                i.putExtra("documentType", "image");
                startActivity(i);
                break;
            case "doc":
            case "docx":
            case "xls":
            case "xlsx":
            case "pdf":
                i.putExtra("documentType", "document");
                startActivity(i);
                break;
            default:
                DialogHelper.showMessage(getActivity(), getString(R.string.file_unsp));
                break;
        }

    }

    /**
     * Sends get_documents with the driver type from LocalDataStore; a JSONException while building
     * the body is only printed, and the request is still sent.
     */
    private void requestDocuments() {
        JSONObject object = new JSONObject();
        String driverType = LocalDataStore.getInstance(getActivity()).getDriverType();
        try {
            object.put("driverType", driverType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRequest(new SocketRequest(object, "get_documents", this));
    }

    @Override
    public void onSocketResponse(String method, RequestResult result) {
        // Failed replies stop the refresh indicator and leave the list as it is.
        if (!result.isSuccess()) {
            swipe_refresh_list.setRefreshing(false);
            return;
        }

        switch (method) {
            case "get_documents": {
                swipe_refresh_list.setRefreshing(false);
                // Each successful reply replaces the whole list rather than appending to it, and
                // stops the refresh spinner.
                documents = new ArrayList<>(Document.get(result.getModel()));
                adapter.clear();
                adapter.addAll(documents);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
