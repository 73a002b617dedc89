/*
 * Hosts a fragment that lives in a separately loaded plugin, standing in for it until the plugin
 * is ready. Its arguments hold the plugin name, the plugin fragment's class name, extra plugin
 * arguments and an optional loading layout; onCreate uses them to get the plugin's loader from the
 * shared manager. If the loader is already initialised, onCreateView attaches the plugin fragment
 * at once; otherwise it shows a loading view, progress bar and status text and starts install,
 * download or init, and the loader callbacks update that UI and attach the fragment on success. A
 * static context is shared by all instances: instantiate sets it, and onAttach replaces it with
 * the application context before onCreate reads it. New intents, activity results and hidden
 * changes are forwarded to the plugin fragment once it exists.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.widget.PluginUpgradeStateTextViewController;

public class ProxyFragment extends CompatFragment implements SHPluginLoader.OnPluginInitCallback, SHPluginLoader.PluginStateListener {
  public static final String PLUGIN_FRAGMENT_TAG = "steamer:support:fragments";
  /**
   * Optional percent label from findProgressTextView; it is null by default, and onPluginProgress
   * then skips it.
   */
  TextView processTextView;
  /**
   * Status line that PluginUpgradeStateTextViewController refreshes for each loader state; the
   * retry tap reads its failed state from it.
   */
  TextView loadMsgTextView = null;
  private ProgressBar progressBar = null;
  private SHPluginLoader pluginLoader;
  private ViewGroup container;
  private PluginHostFragment pluginFragment;
  /**
   * Set after the first add transaction so that later init callbacks do not add the plugin
   * fragment a second time.
   */
  private boolean fragmentAdded;
  private static Context context;

  public ProxyFragment() {
  }

  /**
   * Packs the values with newPluginBundle so they survive re-creation through the no-argument
   * constructor.
   */
  public ProxyFragment(String pluginName, String pluginFragmentName, Bundle pluginArgs, int loadingLayoutId) {
    Bundle args = newPluginBundle(pluginName, pluginFragmentName, pluginArgs, loadingLayoutId);
    setArguments(args);
  }

  /**
   * Create a new instance of a Fragment with the given class name.
   * @param context The calling context.
   * @param fname The class name of the fragment to instantiate.
   * @return Returns a new ProxyFragment instance.
   */
  public static ProxyFragment instantiate(Context context, String fname) {
    // The static context is replaced by the application context in onAttach, and views are created
    // with the host activity.
    ProxyFragment.context = context;
    return (ProxyFragment) CompatFragment.instantiate(context, fname);
  }

  /**
   * Like {@link #instantiate(Context, String)} with arguments to supply
   * {@link Fragment#setArguments(Bundle)}.
   * @param context The calling context.
   * @param fname The class name of the fragment to instantiate.
   * @param args Bundle of arguments to supply to the fragment, which it
   *             can retrieve with {@link Fragment#getArguments()}.
   * @return Returns a new ProxyFragment instance.
   */
  public static ProxyFragment instantiate(Context context, String fname, Bundle args) {
    ProxyFragment.context = context;
    return (ProxyFragment) CompatFragment.instantiate(context, fname, args);
  }

  public static Bundle newPluginBundle(String pluginName, String pluginFragmentName,
                                       Bundle pluginArgs) {
    return newPluginBundle(pluginName, pluginFragmentName, pluginArgs, 0);
  }

  /**
   * A loadingLayoutId of 0 means no layout was given, and onCreateView then builds the default
   * loading view with onCreateLoadingView.
   */
  public static Bundle newPluginBundle(String pluginName, String pluginFragmentName,
                                       Bundle pluginArgs, int loadingLayoutId) {
    Bundle args = new Bundle();
    args.putString("pluginName", pluginName);
    args.putString("pluginFragmentName", pluginFragmentName);
    args.putBundle("pluginArgs", pluginArgs);
    args.putInt("loadingLayoutId", loadingLayoutId);
    return args;
  }

  private String getPluginName() {
    return getArguments().getString("pluginName");
  }

  private String getPluginFragmentName() {
    return getArguments().getString("pluginFragmentName");
  }

  /**
   * Creates the nested bundle on demand and stores it back in the arguments, so values put into it
   * (such as by sendIntent) reach the plugin fragment when attachPluginFragment instantiates it.
   */
  public Bundle getPluginArgs() {
    Bundle args = getArguments().getBundle("pluginArgs");
    if (args == null) {
      args = new Bundle();
      getArguments().putBundle("pluginArgs", args);
    }
    return args;
  }

  private int getLoadingLayoutId() {
    return getArguments().getInt("loadingLayoutId");
  }

  /**
   * Covers the fragment being declared in XML without arguments. android:name must be
   * "plugin/fragmentClass", and a class starting with '.' is prefixed with the plugin name:
   * "com.a.plugin/.Main" gives "com.a.plugin.Main". android:src supplies the loading layout, or 0
   * if it is absent.
   */
  @Override
  public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
    super.onInflate(activity, attrs, savedInstanceState);
    if (getArguments() == null) {
      String name = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
      int loadingLayoutId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
      String[] splits = name.split("/");
      String pluginName = splits[0];
      String pluginFragmentName = splits[1];
      if (pluginFragmentName.charAt(0) == '.') {
        pluginFragmentName = pluginName + pluginFragmentName;
      }
      Bundle args = newPluginBundle(pluginName, pluginFragmentName, null, loadingLayoutId);
      setArguments(args);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The activity is replaced by its application context, so the shared static field does not
    // hold the activity.
    context = activity.getApplicationContext();
  }

  public PluginHostFragment getPluginFragment() {
    return pluginFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Dropping the saved child-fragment state before super.onCreate means no child fragments are
    // restored from it; attachPluginFragment adds the plugin fragment itself.
    if (savedInstanceState != null) {
      savedInstanceState.remove("android:support:fragments");
      savedInstanceState.remove("android:fragments");
    }
    pluginLoader = SHPluginMananger.sharedInstance(context).loadPlugin(getPluginName());
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The container passed in is not used; each view creation builds a fresh FrameLayout, whose id
    // is needed because attachPluginFragment adds the child fragment by container.getId().
    this.container = new FrameLayout(getActivity());
    this.container.setLayoutParams(new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    this.container.setId( R.dimen.splash_logo_height);


    //先判断插件是否加载过了，如果加载过了，就直接显示插件。
    //否则显示加载界面并加载插件。
    if (pluginLoader.isInited()) {
      attachPluginFragment();
    } else {
      // A custom layout inflated with attachToRoot true returns the container itself, so the
      // lookups and the click listener below then act on the container.
      int layoutId = getLoadingLayoutId();
      View view;
      if (layoutId == 0) {
        view = onCreateLoadingView(inflater, this.container, savedInstanceState);
        if (view != null) this.container.addView(view);
      } else {
        view = inflater.inflate(layoutId, this.container, true);
      }

      // The default lookup returns the loading view only when it is a TextView, as the default
      // onCreateLoadingView makes. Otherwise a status TextView is added at the bottom centre with
      // a 50-pixel bottom margin.
      loadMsgTextView = findMessageLableView(view);
      if(null == loadMsgTextView) {
        loadMsgTextView = new TextView(getActivity());
        //放置在最底下
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, 50);
        this.container.addView(loadMsgTextView, layoutParams);
      }
      PluginUpgradeStateTextViewController.refreshText(loadMsgTextView, SHPluginLoader.STATE_DOWNLOADING);

      view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          //只有失败的时候才允许重试
          if (PluginUpgradeStateTextViewController.isStateFailed(loadMsgTextView)) {
            initOrUpgradePluginFromServer(true);
          }
        }
      });

      // Subclasses may supply a bar from the loading layout; otherwise the default bar from
      // onCreateProgressView is added to the container.
      progressBar = findProgressBar(view);
      if (progressBar == null) {
        progressBar = onCreateProgressView(inflater, this.container, savedInstanceState);
        if (progressBar != null) this.container.addView(progressBar);
      }
      processTextView = findProgressTextView(view);
      loadPlugin();
    }
    return this.container;
  }

  protected TextView findMessageLableView(View rootView) {
    return rootView instanceof TextView ? (TextView) rootView : null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Intentionally does not save any state.
  }

  /**
   * Hook for subclasses; returning null makes onCreateView create its own progress bar.
   */
  protected ProgressBar findProgressBar(View rootView) {
    return null;
  }

  protected TextView findProgressTextView(View rootView) {
    return null;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregisters even when only the init path ran and no listener was registered.
    getPluginLoader().unregisterPluginStateListener(this);
  }

  /**
   * Overridable entry point, called when the loading view is built and again when the loader
   * reports state 6.
   */
  protected void loadPlugin() {
    initOrUpgradePluginFromServer(false);
  }

  /**
   * Builds an 8-pixel horizontal bar across the bottom with a maximum of 100, hidden until the
   * first progress callback. API 21+ uses the style constructor with overrideProgressBarStyle;
   * older versions use the horizontal style attribute.
   */
  public ProgressBar onCreateProgressView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
    ProgressBar progressBar;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      progressBar = new ProgressBar(getActivity(),null , 0, overrideProgressBarStyle());
    }else {
      progressBar = new ProgressBar(getActivity(),null , android.R.attr.progressBarStyleHorizontal);
    }
    FrameLayout.LayoutParams lp =
        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8,
            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    lp.setMargins(0, 0, 0, 0);
    progressBar.setLayoutParams(lp);
    progressBar.setMax(100);
    progressBar.setVisibility(View.GONE);
    return progressBar;
  }

  public int overrideProgressBarStyle() {
    return android.R.style.Widget_ProgressBar_Horizontal;
  }

  public View onCreateLoadingView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
    TextView tv = new TextView(getActivity());
    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    tv.setGravity(Gravity.CENTER);
    return tv;
  }

  /**
   * The plugin fragment is created only once, from the plugin's application and class name with
   * getPluginArgs. Any failure there shows the failed state and adds nothing. The add happens only
   * while this fragment is not detached, its activity is alive and not finishing, and neither the
   * fragment nor the flag marks it added; the loading views are cleared first.
   */
  private void attachPluginFragment() {
    if (pluginFragment == null) {

      Bundle args = getPluginArgs();
      try {
        pluginFragment = (PluginHostFragment)PluginHostFragment.instantiate(pluginLoader.getApplication(), getPluginFragmentName(), args);
      } catch (Throwable e) {
        e.printStackTrace();
        PluginUpgradeStateTextViewController.refreshText(loadMsgTextView, SHPluginLoader.STATE_FAILED);
        return;
      }
      pluginFragment.setProxyFragment(this);
    }
    boolean canAdd = !isDetached();
    if (canAdd) {
      Activity activity = getActivity();
      if (activity != null && !activity.isFinishing() && !pluginFragment.isAdded() && !fragmentAdded) {
        container.removeAllViews();
        // commitAllowingStateLoss lets the add run even if the host's state was already saved, and
        // the child reuses this fragment's tag.
        getSupportChildFragmentManager().beginTransaction().add(container.getId(), pluginFragment, getTag()).commitAllowingStateLoss();
        fragmentAdded = true;
      }
    }
  }

  /**
   * Before onCreateView has run the container is null, so a successful init attaches nothing here.
   */
  @Override public void onPluginInited(SHPluginLoader sdkPluginLoader, boolean initSuc) {
    if (initSuc) {
      if (container != null) {
        attachPluginFragment();
      }
    } else {
      PluginUpgradeStateTextViewController.refreshText(loadMsgTextView, SHPluginLoader.STATE_FAILED);
    }
  }

  /**
   * The text is first refreshed for any state; for state 2 it is then replaced with a grey
   * message, and state 6 re-runs loadPlugin so the install check is made again.
   */
  @Override
  public void onPluginStateChanged(SHPluginLoader pluginLoader, int state) {
    PluginUpgradeStateTextViewController.refreshText(loadMsgTextView, state);
    switch (state) {
      case 2:
        if (loadMsgTextView != null) {
          loadMsgTextView.setText("正在同步数据...");
          loadMsgTextView.setTextColor(Color.GRAY);
        }
        break;
      case 6:
        loadPlugin();
        break;
      default:
        break;
    }
  }

  @Override
  public void onPluginProgress(SHPluginLoader pluginLoader, long total, long current) {
    // Worked example: total 2048, current 512 gives 0.25 * 100 = 25. When total is 0 the double
    // division gives NaN or Infinity, which the cast turns into 0 or Integer.MAX_VALUE.
    int percent = (int) (current * 1.0 / total * 100);
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
      progressBar.setProgress(percent);
    }

    if (processTextView != null) {
      processTextView.setText(percent + "%");
    }
  }

  /**
   * Before the plugin fragment exists, the intent is parked in the plugin arguments under
   * "pluginIntent" and travels with them at instantiation; a later call overwrites an earlier one.
   */
  public void sendIntent(Intent intent) {
    if (pluginFragment != null) {
      pluginFragment.onNewIntent(intent);
    } else {
      getPluginArgs().putParcelable("pluginIntent", intent);
    }
  }

  /**
   * A built-in or installed plugin is only initialised in the background, with this fragment as
   * the init callback. Otherwise state and progress callbacks are registered and a download
   * starts; reDownload is true only from the retry tap.
   */
  public void initOrUpgradePluginFromServer(boolean reDownload) {
    SHPluginLoader shPluginLoader = getPluginLoader();

    if (shPluginLoader.isBuildIn() || shPluginLoader.isInstalled()) {
      shPluginLoader.initInBackground(this);
      return;
    }

    shPluginLoader.registerPluginStateListener(this);
    shPluginLoader.downloadPlugin(reDownload);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    if(pluginFragment != null) {
      pluginFragment.onHiddenChanged(hidden);
    }

  }

  /**
   * Asks the shared manager each time through the static context, instead of reading the field
   * cached in onCreate.
   */
  private SHPluginLoader getPluginLoader() {

    return SHPluginMananger.sharedInstance(context).loadPlugin(getPluginName());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(pluginFragment != null) {
      // The plugin's class loader is set on the extras so they can be unparcelled into classes
      // that only the plugin defines; results are dropped while no plugin fragment exists.
      if (data != null) data.setExtrasClassLoader(getPluginLoader().getClassLoader());
      pluginFragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
