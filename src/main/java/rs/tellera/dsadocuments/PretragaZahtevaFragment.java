/*
 * Lists application resources matching the filter sheet's current request, reloading on resume,
 * pull-to-refresh and each filter action. The repository reports back through the success and
 * failure callbacks, which post their UI work to the main thread. Tapping a row fills the shared
 * UploadSession with that resource's identifiers and opens UploadActivity. The filter sheet must
 * exist before any load can start, because the request is built from it.
 */
package rs.tellera.dsadocuments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import rs.tellera.dsadocuments.adapters.ApplicationResourceAdapter;
import rs.tellera.dsadocuments.models.ApplicationResource;
import rs.tellera.dsadocuments.models.ApplicationResourceRequest;
import rs.tellera.dsadocuments.repository.ApplicationsResourceRepository;

public class PretragaZahtevaFragment extends Fragment implements ApplicationsResourceRepository.ApplicationsResourceCallback,
FilterSheet.IFilterSheet, ApplicationResourceAdapter.OnApplicationResourceListener {
    private static final String TAG = "PretragaZahtevaFragment";

    FilterSheet filterSheet;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;

    ApplicationsResourceRepository repository;
    ApplicationResource selectedResource;

    public static PretragaZahtevaFragment newInstance(){
        return new PretragaZahtevaFragment();
    }

    public PretragaZahtevaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Holds the last successful result; row clicks index into it, so it must match what the
     * adapter shows.
     */
    ArrayList<ApplicationResource> applicationResources = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pretraga_zahteva, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once; the progress bar shown by
                // getApplicationResources serves as the loading indicator instead.
                swipeRefreshLayout.setRefreshing(false);
                getApplicationResources();
            }
        });
        progressBar = view.findViewById(R.id.progressBar);
        repository = new ApplicationsResourceRepository(getContext());
        repository.setCallback(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // filterSheet only exists after the view is created, so getRequest returns null before
        // this point and no load is started. A sheet that the system restored while shown is
        // taken over.
        filterSheet = (FilterSheet) getParentFragmentManager().findFragmentByTag("TAG");
        if (filterSheet == null)
            filterSheet = new FilterSheet(this);
        // The listener is set again even on a restored sheet, so reset and done reach this
        // fragment instance.
        filterSheet.listener = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after the view is created and each
        // return from the upload screen.
        getApplicationResources();
    }

    void showFilter(){
        // Uses the same tag that onCreateView looks up, so a restored sheet can be found again.
        filterSheet.show(getParentFragmentManager(), "TAG");
    }

    void hideFilter(){
        filterSheet.dismiss();
    }

    /**
     * Does nothing when no request can be built. Otherwise it shows the progress bar, which only
     * the success or failure callback hides again.
     */
    void getApplicationResources(){
        ApplicationResourceRequest request = getRequest();
        if(request == null){
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        repository.listApplicationsResourceOkHttp(request);
    }

    /**
     * Returns null when the sheet is missing or when building its request throws. The exception
     * goes to Crashlytics, so a bad filter skips the load instead of crashing.
     */
    ApplicationResourceRequest getRequest() {
        if(this.filterSheet != null){
            try {
                return filterSheet.getRequest();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onApplicationsResourceSuccess(ArrayList<ApplicationResource> applicationResources) {
        Activity activity = getActivity();
        if(activity == null)
            return;
        activity.runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            // The list and the adapter are replaced together, so click positions always index the
            // list the rows were built from.
            this.applicationResources = applicationResources;
            ApplicationResourceAdapter adapter = new ApplicationResourceAdapter(applicationResources, getActivity(), this);
            recyclerView.setAdapter(adapter);
            // An empty result still installs an empty adapter, which clears old rows, before the
            // notice is shown.
            if(applicationResources.size() == 0){
                PopupMessage.withPositiveButton(getActivity(), "Nema rezlutata za izabrane parametre");
            }
        });
    }

    @Override
    public void onApplicationsResourceFailure(String message) {
        Activity activity = getActivity();
        if(activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // The repository's message is shown unchanged in the popup.
                PopupMessage.withPositiveButton(activity, message);
            }
        });
    }

    @Override
    public void reset() {
        hideFilter();
        getApplicationResources();
    }

    @Override
    public void done() {
        hideFilter();
        getApplicationResources();
    }

    @Override
    public void onApplicationResourceClick(int position) {
        this.selectedResource = applicationResources.get(position);
        // The resource is rejected only when all three identifiers are absent. For example,
        // idFrontend null, productCode 5 and coreId 0 still proceeds.
        if((selectedResource.idFrontend == null) && (selectedResource.productCode == 0) && (selectedResource.coreId == 0)){
            PopupMessage.withPositiveButton(getActivity(), getString(R.string.missing_data));
            return;
        }
        // The session is cleared first so values from a previously opened resource cannot leak
        // into this upload.
        UploadSession.getInstance().clear();
        UploadSession.getInstance().setIdFront(selectedResource.idFrontend);
        UploadSession.getInstance().setMethod(selectedResource.getMethod());
        UploadSession.getInstance().setRemark(selectedResource.sendingRemark);
        UploadSession.getInstance().setCoreId(selectedResource.coreId);
        Intent intent = new Intent(getActivity(), UploadActivity.class);
        intent.putExtra(UploadActivity.ID_FRONTEND, selectedResource.idFrontend);
        // The numeric codes travel as strings, so a missing code arrives as "0" rather than being
        // absent.
        intent.putExtra(UploadActivity.PRODUCT_CODE, String.valueOf(selectedResource.productCode));
        intent.putExtra(UploadActivity.CORE_ID, String.valueOf(selectedResource.coreId));
        getActivity().startActivity(intent);
    }
}
