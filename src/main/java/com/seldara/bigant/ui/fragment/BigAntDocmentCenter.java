/*
 * Fragment that shows two document trees as two swipeable pages with tab labels, reading all
 * folder and document data through a bound main service. Attaching binds the service, and initUI
 * builds the pager once the binder is present; both the connection callback and onResume call it,
 * and mIsUiInited lets it run only once. Each page's list adapter holds the folder it currently
 * shows and asks the service for that folder's child folders and documents by index. Tapping a
 * folder asks the server for its children, and tapping a document opens a detail screen. The host
 * activity drives navigation through refreshList and OnBackClicked, which swap the folder in the
 * current page's adapter and push a title back to the activity.
 */
package com.seldara.bigant.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldara.bigant.R;
import com.seldara.bigant.data.BTDocInfo;
import com.seldara.bigant.data.BTFolderInfo;
import com.seldara.bigant.service.BigAntIMainService;
import com.seldara.bigant.service.BigAntMainService;
import com.seldara.bigant.ui.BigAntBaseActivity;
import com.seldara.bigant.ui.BigAntDocumentDetail;
import com.seldara.bigant.utilites.BTFileUtil;
import com.seldara.bigant.utilites.BTLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity must be a BigAntBaseActivity, because titles are pushed to it by cast. Tab and
 * pager views are found through the activity, not through this fragment's own view.
 */
public class BigAntDocmentCenter extends Fragment {

    TextView tv_mCompany;
    /**
     * Text colours for the selected and unselected tab labels, read from resources in onAttach
     * before initUI uses them.
     */
    int TXT_SELECTED_COLOR;
    int TXT_UNSELECTED_COLOR;

    TextView tv_mPrivate;

    private static final String TAG = "BigAntDocmentCenter";

    /**
     * One adapter per pager page, indexed by page position 0 or 1. An entry stays null if the
     * service returned no root folder for that page.
     */
    DocumentListAdapter[] mDocListAdapter;
    ListView mDocumentList;

    /**
     * Maps a folder object ID to the empty-list label of the page showing that folder, so an
     * adapter's getCount can show or hide the label. Entries are only ever added.
     */
    Map tv_noDocument = new HashMap();

    private RelativeLayout mCompanyDocumentBackground;
    private RelativeLayout mPrivateDocumentBackground;

    ViewPager mPager;
    List mViewList;
    
    /**
     * Remote interface of the main service. It is null until connected and again after
     * disconnection, and every data lookup goes through it.
     */
    BigAntIMainService mService;

    /**
     * 当前Fragment 的Service连接类
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = BigAntIMainService.Stub.asInterface(service);
            // Building the UI here covers the case where onResume ran before the binder arrived.
            initUI();
        };

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        };
    };
    /**
     * Lets initUI build the UI only once, even though both onResume and the connection callback
     * call it.
     */
    private boolean mIsUiInited = false;
    private boolean mIsRegisted = false;

    final void initUI() {
        // Does nothing until the service is bound. The company tab starts coloured as selected to
        // match page 0, which is set below.
        if (mService != null && !mIsUiInited) {

            mPager = (ViewPager) getActivity().findViewById(R.id.vp_contains);

            mCompanyDocumentBackground = (RelativeLayout) getActivity().findViewById(R.id.ll_company_document_tag);
            mPrivateDocumentBackground = (RelativeLayout) getActivity().findViewById(R.id.ll_private_document_tag);

            tv_mCompany = (TextView) getActivity().findViewById(R.id.company_file_tv);
            tv_mPrivate = (TextView) getActivity().findViewById(R.id.personal_file_tv);

            tv_mCompany.setTextColor(TXT_SELECTED_COLOR);
            tv_mPrivate.setTextColor(TXT_UNSELECTED_COLOR);

            mCompanyDocumentBackground.setOnClickListener(new MyOnClickListener(0));
            mPrivateDocumentBackground.setOnClickListener(new MyOnClickListener(1));

            // Sized for exactly the two pages inflated below. Entries are filled later, by the
            // pager adapter's instantiateItem.
            mDocListAdapter = new DocumentListAdapter[2];

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            mViewList = new ArrayList();
            // Both pages use the same layout; the page position alone decides which root entry the
            // service returns for it.
            mViewList.add(layoutInflater.inflate(R.layout.fragment_doc_center_viewpager, null));
            mViewList.add(layoutInflater.inflate(R.layout.fragment_doc_center_viewpager, null));
            
            mPager.setAdapter(new MyPagerAdapter(mViewList));
            mPager.setCurrentItem(0);
            // Keeps the tab colours in step when the user swipes instead of tapping a tab.
            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    switch (arg0) {
                    case 0:
                        tv_mCompany.setTextColor(TXT_SELECTED_COLOR);
                        tv_mPrivate.setTextColor(TXT_UNSELECTED_COLOR);
                        break;

                    case 1:
                        tv_mCompany.setTextColor(TXT_UNSELECTED_COLOR);
                        tv_mPrivate.setTextColor(TXT_SELECTED_COLOR);
                        break;
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
            mIsUiInited = true;
        }
        

    }

    private void registerBroadcast() {
        if (mService != null && mIsRegisted) {

        }
    }

    private void unregisterBroadcast() {
        if (mService != null && mIsRegisted) {

            mIsRegisted = false;
        }
    }

    /**
     * 标签点击监听类，切换ViewPager页面
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page this tab switches to: 0 for the company tab and 1 for the private tab, as wired in
         * initUI.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    };

    /**
     * 以ViewPager中每个view为条目的adapter
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List mListViews;

        public MyPagerAdapter(List mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) mListViews.get(position));
        }

        @Override
        public int getCount() {
            // Reads the outer mViewList, which is the same list object initUI passed to this
            // adapter, so the count is 2.
            return mViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reuses the inflated page view and adds it to the pager, then binds its list to the
            // root folder the service returns for this position. If the service call fails or
            // returns null, the page is shown without an adapter and mDocListAdapter[position]
            // stays null.
            View convertView = (View) mListViews.get(position);
            ((ViewPager) container).addView(convertView, 0);

            SwipeRefreshLayout layout = (SwipeRefreshLayout) convertView.findViewById(R.id.ps_refresh);
            // Pull-to-refresh is switched off, so this layout acts only as a container.
            layout.setEnabled(false);
            
            mDocumentList = (ListView) container.findViewById(R.id.document_list);
            final TextView noDataView = (TextView) convertView.findViewById(R.id.ui_empty_tv);
            noDataView.setText(R.string.string_empty_list);
            
            BTFolderInfo folderInfo = null;
            try {
                folderInfo = mService.getDocEntry(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (folderInfo == null) {
                return convertView;
            }
            // Registers this page's empty label under the root folder's ID, so the adapter's
            // getCount can toggle it.
            tv_noDocument.put(folderInfo.getObjID(false), noDataView);
            
            mDocListAdapter[position] = new DocumentListAdapter(getActivity(), folderInfo);

            mDocumentList.setAdapter(mDocListAdapter[position]);

            mDocumentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View v, int position2, long id) {

                    try {
                        // Reads the adapter's current folder at click time, not the root captured
                        // above, so clicks follow navigation made by refreshList and
                        // OnBackClicked. Folder rows come first, then document rows: with 3 child
                        // folders, row 1 is the second folder and row 4 is document index 1.
                        BTFolderInfo folderInfo = mDocListAdapter[position].getFolderList();
                        int listSize = folderInfo.getChildFolderCount();

                        if (position2 < listSize) {

                            BTFolderInfo mfolder = mService.getFolderInfoByObjID(folderInfo
                                    .getChildFolderIDByIndex(position2));
                            // Maps the tapped folder to this page's empty label before its
                            // children arrive, so the label still works once refreshList switches
                            // the adapter to that folder.
                            tv_noDocument.put(mfolder.getObjID(false), noDataView);
                            String folderAce = mfolder.getAce();
                            boolean isACrOpen = false;
                            // Access is granted when the ACE string is empty or its number has the
                            // lowest bit set. "5" gives 5 & 1 = 1 and opens the folder, while "4"
                            // gives 0 and shows the permission toast. A non-numeric string throws,
                            // and the outer catch only prints it.
                            if (folderAce.length() != 0) {
                                int ace = Integer.valueOf(folderAce);
                                if ((ace & 1) != 0) {
                                    isACrOpen = true;
                                }
                            } else {
                                isACrOpen = true;
                            }
                            if (isACrOpen) {
                                // Both branches ask the server for the children. Only a folder
                                // already known to have child folders also updates the activity
                                // title here.
                                if (mfolder.getChildFolderCount() == 0) {
                                    mService.getChildrenFromServer(mfolder.getObjID(false));
                                } else {
                                    mService.getChildrenFromServer(mfolder.getObjID(false));
                                    ((BigAntBaseActivity) getActivity()).updateTitle(mfolder.getName());
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.string_doc_permission, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Document rows are offset by the folder count to index the document
                            // children. The document travels to the detail screen as the
                            // "BTDocInfo" extra.
                            BTDocInfo document = mService.getDocInfoByObjID(folderInfo.getChildDocIDByIndex(position2
                                    - listSize));
                            Intent it = new Intent(getActivity(), BigAntDocumentDetail.class);
                            it.putExtra("BTDocInfo", document);
                            getActivity().startActivity(it);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return convertView;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

    }

    /**
     * 每个View中listview的adapter
     */
    class DocumentListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Folder whose children this list shows. setFolderList swaps it for navigation without
         * creating a new adapter.
         */
        private BTFolderInfo mfolder;

        
        public DocumentListAdapter(Context context, BTFolderInfo mFolder) {
            mInflater = LayoutInflater.from(context);
            this.mfolder = mFolder;
        }

        public int getCount() {
            mfolder.getObjID(true);
            // The row count is child folders plus documents, so 3 folders and 2 documents give 5
            // rows. As a side effect, getCount shows this folder's empty label when the count is 0
            // and hides it otherwise. If no label is registered for the folder's ID, nothing is
            // toggled.
            int count = mfolder.getChildFolderCount();

            count += mfolder.getDocFileCount();

            TextView noDocument = ((TextView) tv_noDocument.get(mfolder.getObjID(false)));
            if (count == 0) {
                if (noDocument != null) {
                    noDocument.setVisibility(View.VISIBLE);
                }
            } else {
                if (noDocument != null) {
                    noDocument.setVisibility(View.GONE);
                }
            }
            return count;
        }

        public BTFolderInfo getFolderList() {
            return this.mfolder;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows below the folder count show child folders, and the rest show documents looked up at
         * position minus that count. A ListHolder is cached in the view tag, so recycled rows skip
         * the findViewById calls.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ListHolder listHolder;
            int listSize = mfolder.getChildFolderCount();
            if (convertView == null) {
                listHolder = new ListHolder();
                convertView = mInflater.inflate(R.layout.document_list_item, parent, false);
                listHolder.mDocumentIcon = (ImageView) convertView.findViewById(R.id.document_icon_iv);
                listHolder.mDocumentName = (TextView) convertView.findViewById(R.id.document_name_tv);
                listHolder.mDocumentAuthor = (TextView) convertView.findViewById(R.id.document_author_tv);
                listHolder.mDocumentSize = (TextView) convertView.findViewById(R.id.document_size_tv);
                listHolder.mDocumentTime = (TextView) convertView.findViewById(R.id.document_time_tv);
                listHolder.mDocumentFunction = (ImageView) convertView.findViewById(R.id.document_fun_iv);
                convertView.setTag(listHolder);
            } else {
                listHolder = (ListHolder) convertView.getTag();
            }
            // These locals shadow the adapter's field, so this.mfolder below is still the parent
            // folder.
            BTFolderInfo mfolder = null;
            BTDocInfo mdocument = null;

            try {
                if (position < listSize) {
                    mfolder = mService.getFolderInfoByObjID(this.mfolder
                            .getChildFolderIDByIndex(position));
                    
                    String folderAce = mfolder.getAce();

                    boolean isACrOpen = false;
                    // Uses the same access rule as the click handler (an empty or odd ACE counts
                    // as open) to choose between the two folder icons.
                    if (folderAce.length() != 0) {
                        int ace = Integer.valueOf(folderAce);

                        if ((ace & 1) != 0) {
                            isACrOpen = true;
                        }
                    } else {
                        isACrOpen = true;
                    }

                    if (isACrOpen) {
                        listHolder.mDocumentIcon.setImageResource(R.drawable.icon_folder);
                    } else {
                        listHolder.mDocumentIcon.setImageResource(R.drawable.icon_folder_open);
                    }
                    listHolder.mDocumentName.setText(mfolder.getName());
                    listHolder.mDocumentAuthor.setText(mfolder.getCreatorName());

                    // Folder rows hide author, size and time and show the arrow. Document rows set
                    // each of these visibilities back, which recycled views need.
                    listHolder.mDocumentAuthor.setVisibility(View.GONE);
                    listHolder.mDocumentSize.setVisibility(View.GONE);
                    listHolder.mDocumentTime.setVisibility(View.GONE);
                    listHolder.mDocumentFunction.setVisibility(View.VISIBLE);
                    listHolder.mDocumentFunction.setBackgroundResource(R.drawable.ico_right);
                } else {
                    mdocument = mService.getDocInfoByObjID(this.mfolder
                            .getChildDocIDByIndex(position - listSize));

                    BTFileUtil.setFileIcon64(listHolder.mDocumentIcon, mdocument.getFileName());
                    listHolder.mDocumentName.setText(mdocument.getFileName());
                    listHolder.mDocumentAuthor.setVisibility(View.VISIBLE);
                    listHolder.mDocumentAuthor.setText(mdocument.getCreatorName());

                    listHolder.mDocumentSize.setVisibility(View.VISIBLE);
                    // The modify date is still set, even though its view is hidden for document
                    // rows.
                    listHolder.mDocumentTime.setVisibility(View.GONE);
                    listHolder.mDocumentSize.setText(BTFileUtil.changFileSizeToString(mdocument.getFileSize()));
                    listHolder.mDocumentTime.setText(mdocument.getModifyDate());
                    listHolder.mDocumentFunction.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // A failed lookup leaves the row showing what a recycled view last held, or the
                // blank inflated layout.
                e.printStackTrace();
            }

            return convertView;
        }

        public class ListHolder {
            public ImageView mDocumentIcon;
            public TextView mDocumentName;
            public TextView mDocumentAuthor;
            public TextView mDocumentSize;
            public TextView mDocumentTime;
            public ImageView mDocumentFunction;
        }

        /**
         * Callers must follow this with notifyDataSetChanged for the list to redraw. getCount then
         * also updates the empty label for the new folder.
         */
        public void setFolderList(BTFolderInfo mFolder) {
            this.mfolder = mFolder;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

    }


    /**
     * Swaps the current page's folder for the given one and redraws it. initUI and that page's
     * instantiateItem must have run first, or the pager or the adapter entry is null.
     */
    public void refreshList(BTFolderInfo mBTParentFolderInfo) {
        int currentItem = mPager.getCurrentItem();
        
        mDocListAdapter[currentItem].setFolderList(mBTParentFolderInfo);
        mDocListAdapter[currentItem].notifyDataSetChanged();
    }

    /**
     * Moves the current page one level up and returns true. It returns false only when the service
     * finds no parent, so the caller can handle back itself. Any exception is printed and still
     * yields true.
     */
    public boolean OnBackClicked() {
        try {
            int currentItem = mPager.getCurrentItem();

            BTFolderInfo mFolder = mDocListAdapter[currentItem].getFolderList();
            BTFolderInfo parentFolder = mService.getFolderInfoByObjID(mFolder.getParentID());
            if (parentFolder == null) {
                return false;
            } else {
                mDocListAdapter[currentItem].setFolderList(parentFolder);
                // For these two IDs the generic document title is shown instead of the folder
                // name.
                if (parentFolder.getObjID(false).equals("0_0") || parentFolder.getObjID(false).equals("1_0")) {
                    ((BigAntBaseActivity) getActivity()).updateTitle(getActivity().getString(R.string.title_document));
                } else {
                    ((BigAntBaseActivity) getActivity()).updateTitle(parentFolder.getName());
                }
            }
            mDocListAdapter[currentItem].notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BTLogger.loge(TAG, "onActivityCreated");
    }
    
    @Override
    public void onAttach(Activity activity) {
        BTLogger.loge(TAG, "onAttach");
        // Binding starts here, and onServiceConnected later calls initUI. The binding is released
        // in onDestroy.
        activity.bindService(new Intent(getActivity(), BigAntMainService.class), mConnection, Context.BIND_AUTO_CREATE);
        TXT_SELECTED_COLOR = activity.getResources().getColor(R.color.blue);
        TXT_UNSELECTED_COLOR = activity.getResources().getColor(R.color.app_text);
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BTLogger.loge(TAG, "onCreateView");
        View mView = inflater.inflate(R.layout.fragment_doc_center, container, false);
        return mView;
    }
    
    @Override
    public void onDestroy() {
        // Releases the binding made in onAttach.
        getActivity().unbindService(mConnection);
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        // On becoming visible again, restores the title for the folder the current page shows,
        // using the same two IDs as OnBackClicked for the generic title. initUI must already have
        // run.
        if (!hidden) {
            int currentItem = mPager.getCurrentItem();
            BTFolderInfo mFolder = mDocListAdapter[currentItem].getFolderList();
            mDocListAdapter[currentItem].setFolderList(mFolder);
            if (mFolder.getObjID(false).equals("0_0") || mFolder.getObjID(false).equals("1_0")) {
                ((BigAntBaseActivity) getActivity()).updateTitle(getActivity().getString(R.string.title_document));
            } else {
                ((BigAntBaseActivity) getActivity()).updateTitle(mFolder.getName());
            }
        }
        super.onHiddenChanged(hidden);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        BTLogger.loge(TAG, "onResume");
        super.onResume();
        // Builds the UI only if the binder is already present and the UI is not yet built;
        // otherwise the connection callback does it.
        initUI();
        registerBroadcast();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        BTLogger.loge(TAG, "onStop");
        unregisterBroadcast();
        super.onStop();
    }

}
