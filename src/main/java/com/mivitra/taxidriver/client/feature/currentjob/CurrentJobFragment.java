/*
 * Shows each of the driver's current bookings as a page in a swipeable pager, with a tab strip
 * that appears only when there is more than one. Bookings are read once from LocalDataStore when the
 * view is created. The inner adapter turns each booking's status into a pick-up, drop-off,
 * pending-receipt or home fragment and records the tag each page fragment gets. Title updates, the
 * options menu and menu clicks all go through getCurrentFragment, which finds the visible page by
 * that recorded tag, so they act only on pages the adapter has already instantiated.
 */
package com.mivitra.taxidriver.client.feature.currentjob;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.util.List;

import unnamed.ReceiptRefreshEvent;
import unnamed.StringCaseUtils;
import unnamed.BaseFragment;
import unnamed.LocalDataStore;
import unnamed.TripFare;
import unnamed.Booking;
import unnamed.RequestResult;

/**
 * Responsible for:
 * - Showing one tab per current booking
 */
public class CurrentJobFragment extends BaseFragment {

    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;

    /**
     * Bookings loaded in onViewCreated; the tab visibility and every adapter callback index into
     * this list, so it must be set before the adapter is attached.
     */
    private List<Booking> books;

    /**
     * Stores the page to open first in the arguments; setUpPager reads it once the pager
     * is set up, and a fragment made without it starts on page 0.
     */
    public static CurrentJobFragment newInstance(int position) {
        CurrentJobFragment fragment = new CurrentJobFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.currentjob_frag;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(StringCaseUtils.capitalize(getString(R.string.psg_on_board)));
        books = LocalDataStore.getInstance(getActivity()).getBook();
        // With one booking the strip is hidden because there is nothing to switch between; zero
        // bookings also hide it and leave the pager empty.
        mPagerTabStrip.setVisibility(books.size() > 1 ? View.VISIBLE: View.GONE);
        // Attaches the pager adapter and tab listeners; it must run after books is set, because
        // the adapter reads that list for its count and pages.
        setUpPager();
        setHasOptionsMenu(true);
    }

    @Override
    public void onSocketResponse(String method, RequestResult message) {

    }

    /**
     * Runs for each ReceiptRefreshEvent posted on the event bus and is also called directly after
     * a tab change. It asks the visible page for its title and replaces the toolbar title only
     * when that page is one of the three job fragment types and returns a non-null title, so a
     * HomeFragment page keeps the previous title.
     */
    @Subscribe
    public void setTitle(ReceiptRefreshEvent event) {
        Fragment currentFragment = getCurrentFragment();
        String title = null;
        if (currentFragment instanceof PickUpFragment) {
            title = ((PickUpFragment) currentFragment).getTitle();
        }
        else if (currentFragment instanceof PendingReceiptFragment) {
            title = ((PendingReceiptFragment) currentFragment).getTitle();
        }
        else if (currentFragment instanceof DropOffFragment) {
            title = ((DropOffFragment) currentFragment).getTitle();
        }
        if (title != null) {
            setTitle(title);
        }
    }

    private void setUpPager() {
        final JobPagerAdapter adapter = new JobPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        mPagerTabStrip.setupWithViewPager(mViewPager);
        // On a tab change the menu is rebuilt first, because onCreateOptionsMenu chooses its items
        // by page type; then the pager is moved and the title is refreshed for the newly current
        // page.
        mPagerTabStrip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getActivity().invalidateOptionsMenu();
                int position = tab.getPosition();
                mViewPager.setCurrentItem(position);
                setTitle(new ReceiptRefreshEvent());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        mViewPager.setAdapter(adapter);
        // Keeps the tab strip in step when the user swipes the pager instead of tapping a tab.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mPagerTabStrip));
        Bundle arg = getArguments();
        // Arguments may be missing or may lack the key, in which case the pager stays on its first
        // page.
        if (arg != null) {
            if (arg.containsKey("position")) {
                int position = arg.getInt("position", 0);
                mViewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * Adds the no-show/cancel menu for a pick-up page. A pending-receipt page gets it only when
     * its receipt is loaded and has a tracking log. Drop-off and home pages, or a page not yet
     * instantiated, get no extra items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof PickUpFragment) {
            inflater.inflate(R.menu.noshow_cancel, menu);
        }
        else if (currentFragment instanceof PendingReceiptFragment) {
            TripFare trip = ((PendingReceiptFragment) currentFragment).getReceipt();
            if (trip != null && trip.isTrackingLog()) {
                inflater.inflate(R.menu.noshow_cancel, menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuId = item.getItemId();
        // Any item other than actionNoShow goes to the base class.
        if (menuId != R.id.actionNoShow) return super.onOptionsItemSelected(item);

        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof PickUpFragment) {
            ((PickUpFragment) currentFragment).onNoShowMenuClick();
        }
        else if (currentFragment instanceof PendingReceiptFragment) {
            ((PendingReceiptFragment) currentFragment).onNoShowMenuClick();
        }
        // The click is reported as handled even when the current page is neither type and nothing
        // was forwarded.
        return true;
    }

    /**
     * Returns the fragment on the pager's current page, or null when the view is not bound, no
     * adapter is attached, or that page has not been instantiated and its tag recorded.
     */
    private Fragment getCurrentFragment()
    {
        if (mViewPager != null) {
            JobPagerAdapter adapter = (JobPagerAdapter) mViewPager.getAdapter();
            if (adapter != null) {
                return adapter.getFragmentAt(mViewPager.getCurrentItem());
            }
        }
        return null;
    }

    /**
     * Builds one page per booking. FragmentPagerAdapter tags fragments itself, so the tags it
     * assigns are captured in instantiateItem and pages can be found again through the child
     * fragment manager.
     */
    class JobPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private SparseArray<String> fragmentTags;
        JobPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            fragmentTags = new SparseArray<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the manager has no fragment for this position yet; an index beyond
            // the end of books would throw.
            Booking bookInfo = books.get(position);
            return createFragment(bookInfo);
        }

        private Fragment createFragment(Booking bookInfo) {
            // Status 2 or 5 gives a pick-up page, 3 a drop-off page, and 4 or 6 a pending-receipt
            // page, each carrying the booking id in its arguments; the receipt page stores it
            // under the key receipt rather than bookId.
            switch (bookInfo.getStatus()) {
                case 2:
                case 5: {
                    PickUpFragment pickUpFragment = new PickUpFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("bookId", bookInfo.getBookId());
                    pickUpFragment.setArguments(bundle);
                    return pickUpFragment;
                }
                case 3: {
                    DropOffFragment dropOffFragment = new DropOffFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("bookId", bookInfo.getBookId());
                    dropOffFragment.setArguments(bundle);
                    return dropOffFragment;
                }
                case 4:
                case 6: {
                    return createReceiptFragment(bookInfo.getBookId());
                }
                default: {

                    // For any other status, a booking with canceled equal to 1 and a started trip
                    // still gets a pick-up page, but one with no bookId argument; every other
                    // booking falls back to a home page.
                    if (bookInfo.getCanceled() == 1 && bookInfo.isStartTrip()) {
                        return new PickUpFragment();
                    }
                    else {
                        return new HomeFragment();
                    }
                }
            }
        }

        private Fragment createReceiptFragment(String receiptId) {
            Bundle bundle = new Bundle();
            Fragment receiptFragment = new PendingReceiptFragment();
            bundle.putString("receipt", receiptId);
            receiptFragment.setArguments(bundle);
            return receiptFragment;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return books != null ? books.size() : 0;
        }

        /**
         * Records the tag of each page fragment by position, whether it was newly created or
         * restored from the manager. The options menu is rebuilt because the current page may only
         * now be reachable through getFragmentAt.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)  {
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                String tag = fragment.getTag();
                fragmentTags.put(position, tag);
            }
            getActivity().invalidateOptionsMenu();
            return object;
        }

        /**
         * Returns null for positions never instantiated; otherwise asks the manager by tag, which
         * returns null if no fragment with that tag is found.
         */
        Fragment getFragmentAt(int position) {
            String tag = fragmentTags.get(position);
            if (TextUtils.isEmpty(tag)) return null;

            return fragmentManager.findFragmentByTag(tag);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Booking bookInfo = books.get(position);
            // Two-line tab label: passenger name, a space, a newline, then booking id; a passenger
            // X with booking 42 gives "X \n42".
            return String.format("%s \n%s", bookInfo.getPsgName(), bookInfo.getBookId());
        }
    }
}
