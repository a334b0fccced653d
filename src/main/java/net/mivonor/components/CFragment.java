/*
 * A fragment that builds its screen from templates each time its view is created. onCreateView
 * calls initialize, which reads the "contents" JSON and "queryString" arguments into initial
 * contents and builds a root CLayout that consumes touches. It then creates the components
 * registered globally in ComponentManager inside that root, and finally the main component from
 * the template named by fragmentName. While attached it registers with the host ComponentActivity
 * for back presses. A visibility flag, true from onResume until onStop, is its answer to a back
 * press. The component event callbacks do nothing and return false.
 */
package net.mivonor.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.KeyboardUtil;
import net.mivonor.util.LogUtil;

/**
 * 최상위 Fragment Container
 */
public class CFragment extends Fragment implements ComponentEventListener, ComponentActivity.BackPressListenerOnFragment {

    public static final String TAG = CFragment.class.getSimpleName();

    /**
     * 이 화면의 루트 {@link CLayout}
     */
    protected CLayout mRootLayout;

    /**
     * 메인 {@link ComponentView}
     */
    protected ComponentView mMainComponent;

    /**
     * Fragment의 이름
     */
    protected String fragmentName;

    /**
     * 이 화면의 초기 값 저장
     */
    private HashMap mInitialContents;

    /**
     * Boxed Boolean starting at false; onResume sets it and onStop clears it, and onPause leaves
     * it unchanged.
     */
    private Boolean isFragmentVisibleAtMoment = false;


    /**
     * 현재 Fragment의 이름을 설정한다.
     */
    public void setFragmentName(String fragmentName) {
        // Has to be called before onCreateView, because initializeTemplate looks up the template
        // by this name.
        this.fragmentName = fragmentName;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // activity 의 back evnet 받아서 이쪽으로 넘기는 작업
        ((ComponentActivity) getActivity()).addBackPressListenerOnFragment(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any failure here is printed and swallowed so the detach still finishes; mInitialContents
        // is cleared only if the removal does not throw.
        try {
            //         activity 의 back evnet 안받게 제거 해는 작업
            ((ComponentActivity) getActivity()).removeBackPressListenerOnFragment(this);
            mInitialContents = null;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole component tree is rebuilt each time the view is created, and the new root is
        // returned as the fragment's view.
        initialize();
        return mRootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmentVisibleAtMoment = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isFragmentVisibleAtMoment = false;
    }

    /**
     * Template기반으로 컴포넌트를 초기화한다.
     */
    public void initialize() {
        // Parsing initial contents in arguments
        mInitialContents = parseInitialContentsFroArgument();

        // 이 화면의 루트 컴포넌트를 생성한다.
        mRootLayout = new CLayout(getActivity());
        // Returning true consumes every touch that reaches the root itself rather than a child, so
        // those touches do not pass on to views behind the fragment.
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        HashMap properties = new HashMap();
        properties.put("width", "full");
        properties.put("height", "full");
        mRootLayout.setProperties(properties, null);
        // Can be null when there are no arguments or parsing fails.
        mRootLayout.setContents(mInitialContents);

        // Has to run after the root is set up, because every component it creates is added to
        // mRootLayout.
        initializeTemplate();
    }

    /**
     * Template으로부터 컴포넌트를 초기화한다.
     */
    public void initializeTemplate() {
        // 전역 Component 생성
        initializeComponents();

        // View 생성
        HashMap props = ComponentManager.getInstance().getTemplateProperty(fragmentName);
        // A null template means no template is registered under fragmentName; this is logged, and
        // mMainComponent is not assigned.
        if (props != null) {

            if (props.containsKey("windowSoftInputMode")) {
                // The soft-input mode from the template is applied before the main component is
                // created.
                KeyboardUtil.setWindowSoftInputMode(getActivity(), props.get("windowSoftInputMode"), null);
            }

            // The fragment itself is passed as the component's event listener.
            mMainComponent = ComponentManager.getInstance().createComponent(getActivity(), mRootLayout, props, mInitialContents, this);
        } else {
            LogUtil.w(TAG, "Can't find fragment template of " + fragmentName);
        }
    }


    /**
     * 화면이 생성될 때 초기 값을 가져온다.
     */
    public HashMap getInitialContents() {
        return mInitialContents;
    }

    /**
     * 화면이 생성될 때 초기 값을 파싱한다.
     */
    @SuppressWarnings("unchecked")
    public HashMap parseInitialContentsFroArgument() {
        // Stays null when neither argument is present.
        HashMap contents = null;

        try {
            // If getArguments() returns null, the NullPointerException is caught below and the
            // result stays null.
            String strContents = getArguments().getString("contents");
            String strQueryString = getArguments().getString("queryString");

            // Create initial contents from json and url query string

            if (strContents != null)
                contents = DataUtil.parseJSON(strContents);

            // Query string parameters are merged into the parsed JSON by
            // DataUtil.mergeQueryString, which may receive null when no "contents" argument was
            // given.
            if (strQueryString != null)
                contents = DataUtil.mergeQueryString(contents, strQueryString);

        } catch (Throwable t) {
            LogUtil.e(TAG, "Error on parse contents from intent", t);
        }

        // Sets the field as a side effect as well as returning the value.
        mInitialContents = contents;
        LogUtil.d(TAG, "Initial contents of Activity is\n" + mInitialContents);

        return mInitialContents;
    }


    /**
     * ComponentManager 에 등록된 전역 컴포넌트들을 생성한다.
     */
    public void initializeComponents() {
        HashMap<String, HashMap> componentTemplates = ComponentManager.getInstance().getComponents();

        Collection<HashMap> componentTemplatesList = componentTemplates.values();
        Iterator<HashMap> componentIterator = componentTemplatesList.iterator();

        // Add each component into root layout
        while (componentIterator.hasNext()) {
            HashMap properties = componentIterator.next();
            // Each global component is created with null contents, and its return value is
            // dropped; it can be reached through the root layout afterwards.
            ComponentManager.getInstance().createComponent(getActivity(), mRootLayout, properties, null, this);
        }
    }

    /**
     * Fragment의 최상위 컴포넌트를 리턴한다.
     */
    public CLayout getRootView() {
        return mRootLayout;
    }

    /**
     * Fragment의 메인 컴포넌트를 리턴한다.
     */
    public ComponentView getMainComponent() {
        return mMainComponent;
    }

    /**
     * Fragment의 메인 컴포넌트의 속성을 리턴한다.
     */
    public HashMap getMainComponentProperties() {
        HashMap properties = null;

        // Returns null until a main component has been created.
        if (mMainComponent != null)
            properties = mMainComponent.getProperties();

        return properties;
    }

    /**
     * 지정한 아이디를 가진 컴포넌트를 리턴한다.
     */
    public ComponentView getComponentWithID(String componentID) {
        ComponentView view = null;
        // The activity keeps weak references by id, so the result is null when the id is unknown
        // or the view has already been garbage-collected.
        HashMap<String, WeakReference<ComponentView>> identifiedComponents = ((ComponentActivity)getActivity()).getIdentifiedComponent();
        if (identifiedComponents.containsKey(componentID)) {
            WeakReference<ComponentView> viewReference = identifiedComponents.get(componentID);
            view = viewReference.get();
        }
        return view;
    }

    /**
     * 현재 화면에 이 Fragment 가 떠있는지 여부를 리턴한다.
     */
    public Boolean isVisibleAtMoment() {
        return isFragmentVisibleAtMoment;
    }

    /**
     * The event callbacks below are deliberately empty for subclasses to override; each boolean
     * one returns false.
     */
    @Override
    public void onCreatedComponent(Context context, ViewGroup parentView, HashMap props, Object contents, ComponentView componentView) {

    }

    @Override
    public void onStartDataLoading(ComponentView view, String dataUri) {

    }

    @Override
    public void onFinishDataLoading(ComponentView view, String dataUri, Object contents) {

    }

    @Override
    public boolean onInterceptExecute(ComponentView view, Object execute, Object contents) {
        return false;
    }

    @Override
    public boolean onExecute(ComponentView view, Object execute, Object contents) {
        return false;
    }

    @Override
    public boolean onOrder(ComponentView view, String order, String orderItem, Object option, Object contents) {
        return false;
    }

    @Override
    public boolean onInterceptSetContents(ComponentView view, Object contents) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only between onResume and onStop, so a back press is answered differently
        // depending on whether this fragment is showing.
        return isFragmentVisibleAtMoment;
    }

    @Override
    public CFragment getCurrentFragment() {
        return this;
    }
}
