/*
 * Lists a book's chapters and decides, on each tap, whether to open the chapter reader, send the
 * user to buy the book, or send the user to subscription renewal. Chapters live in the shared
 * `GlobalValue.arrChapter` list, which the adapter wraps directly; `updateChapterList` refills it
 * from the server when online or from the local database otherwise. The book being shown is read
 * from `GlobalValue.book`. The fragment registers itself with its host
 * `ListChapterAndOverviewActivity` to receive payment results, and after a confirmed payment it
 * records the order on the server and marks the book purchased.
 */
package com.lorlenor.quick.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.lorlenor.quick.R;
import com.lorlenor.quick.activity.DetailBookActivity;
import com.lorlenor.quick.activity.ListChapterAndOverviewActivity;
import com.lorlenor.quick.adapter.ChapterAdapter;
import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.database.DatabaseUtility;
import com.lorlenor.quick.interfaces.PaypalResultInterface;
import com.lorlenor.quick.modelmanager.ErrorNetworkHandler;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.Chapter;
import com.lorlenor.quick.util.MySharedPreferences;
import com.lorlenor.quick.util.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONException;

public class ListChapterFragment extends Fragment implements PaypalResultInterface {
    private TextView lblNoData;
    private ListView lsvChapter;
    private Activity self;
    /**
     * Root view inflated in `onCreateView`, used by `initUI` for view lookups.
     */
    View view;
    private ChapterAdapter adapter;
    /**
     * `bookId` comes from the "ID" argument and `title` from the "title" argument; both are passed
     * on to the reader.
     */
    private String bookId, title;
    /**
     * Static and shared by all instances, starting at -1; it is handed to the adapter on every
     * refresh but is not changed in this fragment.
     */
    public static int currentIndex = -1;

    public ListChapterFragment() {

    }

    /**
     * Ignores its argument; the lint suppression is needed because the framework recreates
     * fragments through the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public ListChapterFragment(Context context) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view =inflater.inflate(R.layout.fragment_list_chapter, container, false);
        self = getActivity();

          // The fragment must be created with an arguments Bundle, or `getArguments()` returns
          // null and this line throws.
          title = getArguments().getString("title");
      // Order matters: the views must exist before the adapter is built, and the adapter must
      // exist before `updateChapterList`, whose offline branch notifies it synchronously.
      initUI();
        initControl();

        updateChapterList();
        ((ListChapterAndOverviewActivity) getActivity()).setPaypalResultInterface(this);
        GlobalValue.startPaypalService(self);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, for example when returning from the reader, so the highlighted
        // chapter and the no-data state are refreshed.
        if(NetworkUtil.checkNetworkAvailable(self)){
            GlobalValue.checkDevice(self);
        }



        // The adapter is set here because `onCreateView` has already run before `onResume`.
        adapter.setCurrentIndex(currentIndex);
        adapter.notifyDataSetChanged();
        checkNoData();
    }

    private void initControl() {
        setListView();
    }

    public void initUI() {

        lblNoData = (TextView) view.findViewById(R.id.lblNoData);
        lsvChapter = (ListView) view.findViewById(R.id.lsvChapter);

    }

    private void updateChapterList() {
        bookId = getArguments().getString("ID");
        if (NetworkUtil.checkNetworkAvailable(self)) {
            ModelManager.getListChapterByBookId(self, bookId, 0, true, new ModelManagerListener() {

                @Override
                public void onSuccess(Object object) {
                    String json = (String) object;

                    ArrayList<Chapter> arr = ParserUtility.parseListChapters(json);
                    // Clearing and refilling the list instead of assigning a new one keeps the
                    // adapter, which holds this same instance, in sync.
                    GlobalValue.arrChapter.clear();
                    GlobalValue.arrChapter.addAll(arr);
                    adapter.setCurrentIndex(currentIndex);
                    adapter.notifyDataSetChanged();
                    checkNoData();
                }

                @Override
                public void onError(VolleyError error) {
                    // On a network error the list and the no-data label keep their previous state.
                    ErrorNetworkHandler.processError(self,error);
                }
            });
        } else {
            GlobalValue.arrChapter.clear();
            // Without a network connection, falls back to the chapters stored locally for this
            // `bookId`.
            GlobalValue.arrChapter.addAll(DatabaseUtility.getListChapterByBook(self, bookId));
            adapter.setCurrentIndex(currentIndex);
            adapter.notifyDataSetChanged();
            checkNoData();
        }
    }

    private void checkNoData() {
        if (GlobalValue.arrChapter.size() > 0) {
            lblNoData.setVisibility(View.GONE);
            lsvChapter.setVisibility(View.VISIBLE);
        } else {
            lblNoData.setVisibility(View.VISIBLE);
            lsvChapter.setVisibility(View.GONE);
        }
    }

    private void setListView() {
        // Creates the shared list lazily so that the adapter is never given null.
        if (GlobalValue.arrChapter == null)
            GlobalValue.arrChapter = new ArrayList<Chapter>();
        adapter = new ChapterAdapter(self, GlobalValue.arrChapter);
        lsvChapter.setAdapter(adapter);
        lsvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Both branches apply the same three conditions in the same order: the book is
                // purchased, its price is exactly 0, or the tapped chapter is a preview. Being on
                // a subscription only adds the expiry check, which sends the user to renewal.
                if (MySharedPreferences.getInstance(getContext()).getIsOnSubscription()) {
                    if (!GlobalValue.isExpired) {
                        if (GlobalValue.book.isPurchased()) {
                            //Purchased books
                            GlobalValue.currentChapter = GlobalValue.arrChapter.get(position);
                            Intent i = new Intent(self, DetailBookActivity.class);
                            Bundle b = new Bundle();
                            b.putString("bookId", bookId);
                            b.putString("bookTitle", title);
                            b.putString("pageIndex", position + "");
                            i.putExtras(b);
                            self.startActivity(i);
                        } else if (GlobalValue.book.getPrice() == 0d) {
                            //Free books
                            GlobalValue.currentChapter = GlobalValue.arrChapter.get(position);
                            Intent i = new Intent(self, DetailBookActivity.class);
                            Bundle b = new Bundle();
                            b.putString("bookId", bookId);
                            b.putString("bookTitle", title);
                            b.putString("pageIndex", position + "");
                            i.putExtras(b);
                            self.startActivity(i);
                        } else if (GlobalValue.arrChapter.get(position).isPreview()) {
                            //preview book
                            GlobalValue.currentChapter = GlobalValue.arrChapter.get(position);
                            Intent i = new Intent(self, DetailBookActivity.class);
                            Bundle b = new Bundle();
                            b.putString("bookId", bookId);
                            b.putString("bookTitle", title);
                            b.putString("pageIndex", position + "");
                            i.putExtras(b);
                            self.startActivity(i);
                        } else {
                            // book need buy
                            GlobalValue.goToPurchaseABook(getActivity(), GlobalValue.book);
                        }
                    } else {
                        // onSubscription but Expired
                        GlobalValue.goToSubscriptionWhenExpired(self);
                        // Closes the chapter screen after starting the renewal flow, so back
                        // navigation does not return here.
                        self.finish();
                    }
                } else {
                    //Not Subscription
                    if (GlobalValue.book.isPurchased()) {
                        //Purchased books
                        GlobalValue.currentChapter = GlobalValue.arrChapter.get(position);
                        Intent i = new Intent(self, DetailBookActivity.class);
                        Bundle b = new Bundle();
                        b.putString("bookId", bookId);
                        b.putString("bookTitle", title);
                        b.putString("pageIndex", position + "");
                        i.putExtras(b);
                        self.startActivity(i);
                    } else if (GlobalValue.book.getPrice() == 0d) {
                        //Free books
                        GlobalValue.currentChapter = GlobalValue.arrChapter.get(position);
                        Intent i = new Intent(self, DetailBookActivity.class);
                        Bundle b = new Bundle();
                        b.putString("bookId", bookId);
                        b.putString("bookTitle", title);
                        b.putString("pageIndex", position + "");
                        i.putExtras(b);
                        self.startActivity(i);
                    } else if (GlobalValue.arrChapter.get(position).isPreview()) {
                        //preview book
                        GlobalValue.currentChapter = GlobalValue.arrChapter.get(position);
                        Intent i = new Intent(self, DetailBookActivity.class);
                        Bundle b = new Bundle();
                        b.putString("bookId", bookId);
                        b.putString("bookTitle", title);
                        b.putString("pageIndex", position + "");
                        i.putExtras(b);
                        self.startActivity(i);
                    } else {
                        GlobalValue.goToPurchaseABook(getActivity(), GlobalValue.book);
                    }
                }

            }
        });
    }

    /**
     * Only logs the result; payment results reach this fragment through `onSuccess`, which the
     * host activity calls.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ListChapterFragment", String.valueOf(data));
    }

    @Override
    public void onSuccess(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            // The order is placed only when the result is OK and the confirmation extra is
            // present; otherwise nothing happens.
            PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
            if (confirm != null) {
                try {
                    // `toString(4)` can throw `JSONException`; the catch below then skips the
                    // order request.
                    Log.i("paymentExample", "Paiement OK. Réponse :" + confirm.toJSONObject().toString(4));
                    // Requires a stored logged-in user, since `getId()` is called on the returned
                    // value directly.
                    String userId = MySharedPreferences.getInstance(getContext()).getUserLogin().getId();
                    ModelManager.orderBook(getContext(), userId, GlobalValue.book.getId(), "1", GlobalValue.book.getPrice(), true, new ModelManagerListener() {
                        @Override
                        public void onError(VolleyError error) {
                            Log.e("ORDER_SERVER", String.valueOf(error.getMessage()));
                            showToast("Il y a une erreur!");
                        }

                        @Override
                        public void onSuccess(Object object) throws JSONException {
                            boolean success = ParserUtility.getStatus(object.toString());
                            if (success) {
                                showToast("Paiement effectué avec succès!");
                                // Set on the shared `GlobalValue.book` only after the server
                                // reports success, so the next chapter tap opens the reader
                                // without sending the user to purchase again.
                                GlobalValue.book.setIsPurchased(true);
                            }
                            Log.e("ORDER_SERVER", object.toString());
                        }
                    });
                } catch (JSONException e) {
                    Log.e("paymentExample", "une erreur extrêmement improbable s'est produite: ", e);
                }
            }
        }else if (resultCode == Activity.RESULT_CANCELED) {
            showToast("Annulé!");
            Log.e("paymentExample", "L'utilisateur a annulé.");
        } else if (resultCode == 2) {
            // PayPal reports invalid payment extras with result code 2
            showToast("Have some error!");
            Log.e("paymentExample", "Un paiement invalide a été soumis. S'il vous plaît voir les docs.");
        }
    }

    /**
     * Short toast shown against the fragment's current context.
     */
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
