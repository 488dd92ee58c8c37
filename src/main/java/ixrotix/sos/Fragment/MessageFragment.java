/*
 * Shows notifications held by a NotificationUtills view model in a RecyclerView and passes delete
 * taps back to it. onCreateView registers a broadcast receiver, finds the recycler, obtains the
 * view model scoped to this fragment and starts observing its list. Each emitted list rebuilds the
 * adapter, and onDestroyView unregisters the receiver.
 */
package ixrotix.sos.Fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ixrotix.sos.Adpt.NotificationAdapter;
import ixrotix.sos.DividerItemDecorator;
import ixrotix.sos.Model.OtherNotification;
import ixrotix.sos.R;
import ixrotix.sos.util.NotificationUtills;

public class MessageFragment extends Fragment implements NotificationAdapter.OnDeleteClickListner
{

    private RecyclerView mRecyclerNotification;
    NotificationUtills notificationUtills;
    /**
     * Non-null only while registered; cleared after unregistering, so a later onDestroyView does
     * not unregister it twice.
     */
    private FragmentReceiver1 fragmentReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_message, container, false);
        if (getActivity() != null)
        {

            // The receiver is registered on the activity for the "fragmentupdater" action, not on
            // this fragment, and unregistered with the view in onDestroyView.
            fragmentReceiver = new FragmentReceiver1();
            getActivity().registerReceiver(fragmentReceiver, new IntentFilter("fragmentupdater"));

            mRecyclerNotification = (RecyclerView) view.findViewById(R.id.notification_recycl);
            // Scoped to this fragment, so the same view model and its data survive recreation of
            // the view and configuration changes.
            notificationUtills  = ViewModelProviders.of(MessageFragment.this).get(NotificationUtills.class);
            setNotification();

        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration is skipped when the activity was null in onCreateView, so the field is
        // checked before unregistering.
        if (fragmentReceiver != null) {
            getActivity().unregisterReceiver(fragmentReceiver);
            fragmentReceiver = null;
        }
    }

    private void setNotification()
    {
        // The fragment's view is the lifecycle owner, so updates are delivered only while it is
        // started. The observer is removed when the view is destroyed.
        notificationUtills.getListOtherNotification().observe(getViewLifecycleOwner(), new Observer<List<OtherNotification>>() {
            @Override
            public void onChanged(@Nullable List<OtherNotification> otherNotifications)
            {
                setEmergencyPending_request(otherNotifications);
            }
        });
    }


    /**
     * Runs on every emission and sets a new layout manager and adapter; the divider is added only
     * while none exists, because decorations would otherwise pile up with each call.
     */
    private void setEmergencyPending_request(List<OtherNotification> listOtherNotification)
    {
        mRecyclerNotification.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecorator dividerItemDecoration = new DividerItemDecorator(getContext());
        if (mRecyclerNotification.getItemDecorationCount() == 0) {
            mRecyclerNotification.addItemDecoration(dividerItemDecoration);
        }
        // Passing this fragment as the listener routes each row's delete tap to
        // OnDeleteClickListner.
        NotificationAdapter adapter = new NotificationAdapter(getActivity(), listOtherNotification, MessageFragment.this);
        mRecyclerNotification.setAdapter(adapter);
    }

    /**
     * Removal goes through the view model; the rows change only when its list emits again to the
     * observer.
     */
    @Override
    public void OnDeleteClickListner(OtherNotification notification)
    {
        notificationUtills.deleteNotification(notification);
    }


    public class FragmentReceiver1 extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

}
