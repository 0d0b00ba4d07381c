package com.lordelio.keymaster;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class AddFragment extends DialogFragment implements View.OnClickListener {
    private final static String TAG = "AddFragment";
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    FirebaseUser mUser;
    FirebaseDatabase mDB;
    DatabaseReference mDBRef_cell;
    DatabaseReference mDBRef_table;
    private ViewGroup mAddView;
    private EditText mTitleView;
    private EditText mContentView;
    private ImageView mFavStar;
    private Button mCancelBtn;
    private Button mAddBtn;
    private ProgressBar mProgressBar;
    private Crypto.CryptoThread mCryptoThread;
    private Data newData;
    private DataSub newDataSub;
    private String mMPW;
    private NetworkReceiver.NetworkStatus mNetwork;

    public AddFragment() {

    }

    /**
     * Static Factory Method
     *
     * @param masterPassword the MasterPassword
     * @return I return an AddFragment instance
     */
    public static AddFragment newInstance(String masterPassword) {
        AddFragment fragment = new AddFragment();
        Bundle args = new Bundle();
        args.putString("MasterPassword", masterPassword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * android.support.v4.app.Fragment.onAttach step
     *
     * get NetworkStatus implemented object and stand by
     *
     * @param context which must implement NetworkReceiver.NetworkStatus
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mNetwork = (NetworkReceiver.NetworkStatus) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement [NetworkReceiver.NetworkStatus]");
        }
    }

    /**
     * View.OnClickListener Callback
     *
     * addView : close the soft keyboard
     * cancelBtn : Press the back button programmatically
     * addBtn : check network status and push our new data to Firebase
     * favStar : toggle favStar
     *
     * @param v Clicked View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addView:
                MyFunctions.closeSoftKeyboard(v);
                break;
            case R.id.add_favStar:
                MyFunctions.toggleFavStar(mFavStar, newData);
                break;
            case R.id.add_cancelBtn:
                getActivity().onBackPressed();
                break;
            case R.id.add_addBtn:
                if (mNetwork.isOnline()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    // use newDataSub as a diary to note temporary data
                    // such as pushKeyFromDB or decryptedText
                    newDataSub = DataSub.newInstance(mDBRef_table.push().getKey());
                    newDataSub.decryptedTitleText = mTitleView.getText().toString();
                    // generate the firstChar value from the title before the title gets encrypted
                    newData.firstChar = MyFunctions.getFirstChar(newDataSub.decryptedTitleText);
                    String contentText = mContentView.getText().toString();
                    // create a workQueue with capacity of 2 and add 2 pieces of String tasks
                    LinkedBlockingQueue<String> workQueue = new LinkedBlockingQueue<String>(2);
                    workQueue.add(newDataSub.decryptedTitleText);
                    workQueue.add(contentText);
                    // the encryption happens on a new CryptoThread created on each click
                    mCryptoThread = new Crypto.CryptoThread(mUiHandler, new Crypto.CryptoThread.Callback() {
                        @Override
                        public void OnWorkCompleted(ArrayList<String> resultFromThread) {
                            // the encrypted title goes to newData
                            newData.title = resultFromThread.get(0);
                            // the encrypted content is wrapped in DataContent
                            DataContent dataContent = new DataContent(resultFromThread.get(1));
                            Map<String, Object> pushData = MyFunctions.mapData(newDataSub.pushKeyFromDB,
                                    dataContent.toMap(), newData.toMap());
                            if (pushData != null) {
                                FirebaseDatabase.getInstance().getReference().updateChildren(pushData)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                // The user has left the screen: the entry is stored,
                                                // and there is no screen to change.
                                                if (getActivity() == null) return;
                                                if (task.isSuccessful()) {
                                                    //백 스택 전부 삭제
                                                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    getActivity().getSupportFragmentManager().popBackStack("listData", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    getActivity().getSupportFragmentManager()
                                                            .beginTransaction()
                                                            .replace(R.id.content_frame, ListDataFragment.newInstance(mMPW), "listData")
                                                            .commit();
                                                } else {
                                                    // success가 아닐 경우 예외를 꺼내어 MyLog에 기록하고
                                                    // ErrorFragment.newInstance에 예외 메시지를 전달하여 화면에 표시합니다.
                                                    try {
                                                        throw task.getException();
                                                    } catch (Exception e) {
                                                        MyLog.e(TAG, "Failure:onClick:add_addBtn");
                                                        getActivity()
                                                                .getSupportFragmentManager()
                                                                .beginTransaction()
                                                                .add(R.id.content_frame,
                                                                        ErrorFragment.newInstance(e.getMessage()),
                                                                        "error")
                                                                .remove(getActivity().getSupportFragmentManager().findFragmentByTag("add"))
                                                                .commit();
                                                    }
                                                }
                                                mProgressBar.setVisibility(View.GONE);
                                            }
                                        });
                            }
                        }
                    });
                    // thread.start()로 CryptoThread가 동작하기 시작하고
                    // thread.prepareToWork()로 CryptoThread 내부에 Handler를 창조합니다.
                    mCryptoThread.start();
                    mCryptoThread.prepareToWork();
                    // CryptoThread에 대고 requestToWork를 콜하면 작업을 위임할 수 있습니다.
                    mCryptoThread.requestToWork(Crypto.CryptoThread.ENCRYPT, workQueue, mMPW);
                } else {
                    Toast.makeText(getContext(), R.string.networkNotAvailable, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                MyLog.e(TAG, "Illegal ViewID for OnClick");
        }
    }

    /**
     * android.support.v4.app.Fragment.onCreate step
     * <p>
     * DataSub를 생성하고 MasterPassword를 받아 Menu를 로딩할 수 있게 준비합니다.
     *
     * @param savedInstanceState saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            newDataSub = new DataSub();
            mMPW = getArguments().getString("MasterPassword");
        }
        setHasOptionsMenu(true);
        MyLog.d(TAG, "AddFragment:onCreate");
    }

    /**
     * android.support.v4.app.Fragment.onCreateView step
     *
     * @param inflater           inflates the layout
     * @param container          parent view
     * @param savedInstanceState saved state
     * @return 화면에 로딩된 View객체를 추출 부모 Activity의 View에 붙입니다.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_add, container, false);
        if (view != null) {
            // Menu가 다르게 로딩되도록 invalidateOptionsMenu 을 합니다.
            getActivity().invalidateOptionsMenu();

            mUser = FirebaseAuth.getInstance().getCurrentUser();
            mDB = FirebaseDatabase.getInstance();
            mDBRef_cell = mDB.getReference("safe").child(mUser.getUid());
            mDBRef_table = mDB.getReference("table").child(mUser.getUid());
            mProgressBar = (ProgressBar) view.findViewById(R.id.add_progress);
            mAddView = (ViewGroup) view.findViewById(R.id.addView);
            mTitleView = (EditText) view.findViewById(R.id.add_title);
            mContentView = (EditText) view.findViewById(R.id.add_content);
            mFavStar = (ImageView) view.findViewById(R.id.add_favStar);
            mCancelBtn = (Button) view.findViewById(R.id.add_cancelBtn);
            mAddBtn = (Button) view.findViewById(R.id.add_addBtn);

            //기본 star 상태
            newData = new Data();
            newData.favStar = false;
            mFavStar.setImageDrawable(getContext().getDrawable(R.drawable.ic_action_star_0));

            mAddView.setOnClickListener(this);
            mFavStar.setOnClickListener(this);
            mCancelBtn.setOnClickListener(this);
            mAddBtn.setOnClickListener(this);

        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyFunctions.closeSoftKeyboard(getActivity());
        mAddView.setOnClickListener(null);
        mFavStar.setOnClickListener(null);
        mCancelBtn.setOnClickListener(null);
        mAddBtn.setOnClickListener(null);
        //암호화 및 복호화 작업을 더이상 할 필요가 없을 때
        //즉, AddFragment를 더 이상 사용하지 않을 때 CryptoThread를 종료합니다.
        if (mCryptoThread != null) {
            mCryptoThread.quitSafely();
        }
    }

    /**
     * android.support.v4.app.Fragment.onPrepareOptionsMenu step
     * <p>
     * clears the menu and shows the back arrow
     *
     * @param menu menu to prepare
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        ((FrameActivity) getActivity()).enableBackArrowIcon(true);
        super.onPrepareOptionsMenu(menu);
    }
}
