/*
 * Shows the driver's trips in a sectioned list, 20 bookings per page, reading each page from
 * LocalDataStore first and asking the server with a "getMyTrips" socket request only when that
 * page is not cached. Server replies are written to the store and then appended to `loadedBooks`
 * and the adapter. Pull-to-refresh clears everything and re-requests page 0, and its reply is read
 * back from the store. Scrolling to the last row of a full page advances `pageOffset` to fetch the
 * next one. Single bookings pushed on the event bus are added or updated under `lock`.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.BindView;

import com.mivitra.taxidriver.client.core.selection.SectionListView;
import com.mivitra.yepdrive.driver.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.ActionEvent;
import unnamed.BaseFragment;
import unnamed.Booking;
import unnamed.BookSectionAdapter;
import unnamed.ContinuableBook;
import unnamed.LocalDataStore;
import unnamed.RequestJsonBuilder;
import unnamed.SocketRequest;
import unnamed.RequestResult;
import unnamed.TripListAdapter;

public class MyTripsFragment extends BaseFragment implements AbsListView.OnScrollListener  {

	@BindView(R.id.lvMyBook) SectionListView mListViewBook;
	@BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;
	@BindView(R.id.tvEmpty) View tvEmpty;

	/**
	 * Serves as the cache read count, the request limit and the full-page test in onScroll.
	 */
	private final int pageSize = 20;
	private TripListAdapter bookAdapter;
	private BookSectionAdapter listAdapter;
	/**
	 * Null means nothing has been shown yet; the next appendBooks or addBook then builds a fresh
	 * section adapter.
	 */
	private List<Booking> loadedBooks;
	/**
	 * Guards adapter changes coming from bus events and from page loads.
	 */
	private final Object lock = new Object();
	/**
	 * True between a pull-to-refresh request and its reply; it stops loadCachedBooks from
	 * requesting again on an empty cache and routes the reply through the store.
	 */
	private boolean refreshing = false;
	/**
	 * Index of the first booking of the latest page: 0, then 20, 40 and so on.
	 */
	private int pageOffset = 0;
	/**
	 * Keeps onScroll from starting another page while one is loading; cleared when books are
	 * appended or a request fails.
	 */
	private boolean loadingMore;

	public MyTripsFragment() {
	}

	@Override
	public int getLayoutResId() {
		return R.layout.my_trips_fragment;
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleRes(R.string.menu_my_trip);
		setHasOptionsMenu(true);
		setUpTripList();
		// Runs after setUpTripList so the adapters exist, with pageOffset still 0.
		loadCachedBooks();
		swipe_refresh_list.setOnRefreshListener(() -> reloadFromStart());
	}

	private void reloadFromStart() {
		if (bookAdapter != null) {
			bookAdapter.clear();
		}
		// Nulling the list makes the next appendBooks rebuild and reattach the section adapter.
		loadedBooks = null;
		pageOffset = 0;
		refreshing = true;
		swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
		requestTripList(pageSize, pageOffset);
	}

	private void setUpTripList() {
		Activity activity = getActivity();
		bookAdapter = new TripListAdapter(activity);
		listAdapter = new BookSectionAdapter(activity.getLayoutInflater(), bookAdapter);
		listAdapter.setOnItemClickListener((parent, view, position, id) -> onBookItemClick(parent, view, position, id));
		mListViewBook.setOnScrollListener(this);
		mListViewBook.setOnItemClickListener(listAdapter);
		mListViewBook.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}

	private void onBookItemClick(AdapterView parent, View view, int position, long id) {
		onBookingSelected(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionMyJob:
				forwardToActivity(new ActionEvent(1));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Bookings with status 0 are ignored; for the others, the notification tagged "direct_tag"
	 * with the booking's hashCode is cancelled before opening it.
	 */
	private void onBookingSelected(int position) {
		Booking book = bookAdapter.getItem(position);
		if (book == null) {
			return;
		}
		if (book.getStatus() != 0) {
			// cancelNotificationBooking
			Activity activity = getActivity();
			if(activity!=null) {
				NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				if (nm != null) {
					nm.cancel("direct_tag", book.hashCode());
				}
			}
			forwardToActivity(new ActionEvent(3, book.getBookId()));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_my_job, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Subscribe
	public void onUpdateBook(ContinuableBook bUpdated) {
		synchronized (lock) {
			Booking book = bUpdated.getBook();
			// An update status of 2 marks a booking not yet in the list, so it is appended; any
			// other status updates the existing entry.
			if (book.getUpdateStatus() == 2) {
				addBook(bUpdated.getBook());
			} else {
				bookAdapter.updateBook(book);
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSocketResponse(String action, @NonNull RequestResult socketResponse) {
		// The spinner stops on every reply, including failures and other actions.
		swipe_refresh_list.setRefreshing(false);
		if (socketResponse.isSuccess()) {
			if (action.equals("getMyTrips")) {
				// After a refresh the server reply is stored rather than appended directly; the
				// first page is read back from the store.
				if (refreshing) {
					LocalDataStore.getInstance(getActivity()).addListBooking(Booking.getList(socketResponse.getModel()));
					loadCachedBooks();
					refreshing = false;
				} else {
					onTripsResponse(socketResponse.getModel());
				}
			}
		} else {
			// Clearing both flags after a failure lets a later scroll or pull retry.
			loadingMore = false;
			refreshing = false;
		}
	}

	/**
	 * On a cache miss outside a refresh, a request goes out and onTripsResponse later stores and
	 * shows the page. During a refresh, an empty store after saving the reply sends nothing more.
	 */
	private void loadCachedBooks() {
		List<Booking> list = LocalDataStore.getInstance(getActivity()).getListBooking(pageOffset, pageSize);
		if (list != null && !list.isEmpty()) {
			updateView(list);
		} else {
			if (!refreshing) {
				requestTripList(pageSize, pageOffset);
			}
		}
	}

	private void requestTripList(int limit, int offset) {
		try {
			JSONObject json = RequestJsonBuilder.getJSONGetListTrip(limit, offset);
			sendRequest(new SocketRequest(json, "getMyTrips", this));
		} catch (Throwable t) {
		}
	}

	/**
	 * Storing before showing lets later loadCachedBooks calls for this page hit the cache.
	 */
	private void onTripsResponse(Object result) {
		List<Booking> list = Booking.getList(result);
		LocalDataStore.getInstance(getActivity()).addListBooking(list);
		updateView(list);
	}

	public synchronized void updateView(final List<Booking> list) {
		synchronized (lock) {
			appendBooks(list);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: after page 0, with 20 loaded, 20 == 0 + 20, so reaching the last row sets
		// pageOffset to 20. A short page, such as 13 books, never matches, so no further pages are
		// fetched.
		if (loadedBooks != null && ((firstVisibleItem + visibleItemCount) == totalItemCount && !loadingMore && loadedBooks.size() == pageOffset + pageSize)) {
			pageOffset += pageSize;
			loadingMore = true;
			loadCachedBooks();
		}
		if (listAdapter != null) {
			listAdapter.makeSectionInvisibleIfFirstInList(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * The first batch is copied into a new list and the section adapter is recreated around
	 * bookAdapter, with its click listener wired again. Later batches are just appended. The empty
	 * view shows only when the list has no bookings.
	 */
	private void appendBooks(List<Booking> books) {
		if (loadedBooks == null) {
			loadedBooks = new ArrayList<>(books);
			bookAdapter.addAll(books);
			listAdapter = new BookSectionAdapter(getActivity().getLayoutInflater(), bookAdapter);
			listAdapter.setOnItemClickListener((parent, view, position, id) -> onBookItemClick(parent, view, position, id));
			mListViewBook.setOnItemClickListener(listAdapter);
			mListViewBook.setAdapter(listAdapter);
		} else {
			loadedBooks.addAll(books);
			bookAdapter.addAll(books);
		}
		listAdapter.notifyDataSetChanged();
		tvEmpty.setVisibility(loadedBooks.isEmpty() ? View.VISIBLE : View.GONE);
		loadingMore = false;
	}

	/**
	 * Mirrors appendBooks for one booking, so the empty view is always hidden afterwards.
	 */
	private void addBook(Booking book) {
		if (loadedBooks == null) {
			loadedBooks = new ArrayList<>();
			loadedBooks.add(book);
			bookAdapter.add(book);
			listAdapter = new BookSectionAdapter(getActivity().getLayoutInflater(), bookAdapter);
			listAdapter.setOnItemClickListener((parent, view, position, id) -> onBookItemClick(parent, view, position, id));
			mListViewBook.setOnItemClickListener(listAdapter);
			mListViewBook.setAdapter(listAdapter);
		} else {
			loadedBooks.add(book);
			bookAdapter.add(book);
		}
		listAdapter.notifyDataSetChanged();
		tvEmpty.setVisibility(loadedBooks.isEmpty() ? View.VISIBLE : View.GONE);
		loadingMore = false;
	}
}
