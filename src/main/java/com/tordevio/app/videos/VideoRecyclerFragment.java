/*
 * Hosts the vertical video list and switches between three states: a loading spinner, the list,
 * and a text message. The divider and layout manager are set while the view is created.
 * showProgress, setAdapter and setMessage therefore must not be called before onViewCreated has
 * run. The adapter comes from the caller through setAdapter; the fragment never builds one itself.
 */
package com.tordevio.app.videos;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.R;
import com.tordevio.app.news.DividerItemDecoration;

public class VideoRecyclerFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private ProgressBar mProgress;
    private TextView mMessage;

    public static VideoRecyclerFragment newInstance() {
        return new VideoRecyclerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);

        mProgress = view.findViewById(R.id.video_list_progress);
        mMessage = view.findViewById(R.id.video_list_message);

        mRecyclerView = view.findViewById(R.id.video_recycler);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                LinearLayoutManager.VERTICAL));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setAdapter reads this layout manager's saved state, so it must be in place before any
        // adapter is set.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        super.onViewCreated(view, savedInstanceState);
    }

    public void showProgress() {
        mRecyclerView.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Saves the scroll position before swapping adapters and restores it afterwards, so
        // replacing the list keeps the user's place.
        Parcelable state = mRecyclerView.getLayoutManager().onSaveInstanceState();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mRecyclerView.getLayoutManager().onRestoreInstanceState(state);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
        // If a list is already shown, the message appears alongside it; the list is hidden only
        // when no adapter has been set.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setVisibility(View.GONE);
        }
        mProgress.setVisibility(View.GONE);
    }
}
