/*
 * Runs the main screen, which has two ViewPager pages (installed apps and archived APKs), a
 * floating action menu, a toolbar search field and option-menu actions. initViews creates the
 * MainViewModel, and initData subscribes to its loading, error and page LiveData; the model is
 * lateinit, so it must exist before either runs. The pager writes the selected page into
 * model.currentPage, which shows or hides the FAB menu, and search text passes through a debounced
 * coroutine into model.searchFilter. Sdcard backup passes through the SAF permission helper, a
 * folder chooser, a free-space check and a confirmation dialog before model.copyApksTo runs.
 */
package com.elrerex.app.ibu

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import app.elrerex.com.libsaf.SdcardPermissionHelper
import app.elrerex.com.libsaf.StorageUtil
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.codekidlabs.storagechooser.StorageChooser
import com.elrerex.app.ibu.adapter.ApkListFragment
import com.elrerex.app.ibu.apps.AppsFragment
import com.elrerex.app.ibu.base.BaseActivity
import com.elrerex.app.ibu.base.resource.ErrorResult
import com.elrerex.app.ibu.base.resource.Event
import com.elrerex.app.ibu.logging.Logger
import com.elrerex.app.ibu.support.AdsInitializer
import com.elrerex.app.ibu.support.ConsentUtil
import com.elrerex.app.ibu.support.DeviceUtil
import com.elrerex.app.ibu.support.FabAnimator
import com.elrerex.app.ibu.support.IconUtil
import com.elrerex.app.ibu.rating.UiRatingHelper
import com.elrerex.app.ibu.util.currentValueOrDefault
import com.elrerex.app.ibu.util.logException
import com.elrerex.app.ibu.util.logMessage
import com.elrerex.app.ibu.util.showError
import com.elrerex.app.ibu.util.showResult
import com.elrerex.app.ibu.util.showSuccess
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.utils.IconicsMenuInflaterUtil
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.include_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Bean
import org.androidannotations.annotations.EActivity
import org.androidannotations.annotations.OnActivityResult
import org.androidannotations.annotations.OptionsItem
import org.androidannotations.annotations.sharedpreferences.Pref

@EActivity(R.layout.include_main)
open class MainActivity : BaseActivity() {

  /**
   * Holds the two sort keys that onSortOptionSelected reads and rewrites, one for each tab.
   */
  @Pref
  protected lateinit var prefs: AppPreferences
  /**
   * Its activity result comes back through handleLibSafResult under request code 32011 and is then
   * reported to libSafListener.
   */
  @Bean
  lateinit var libSaf: SdcardPermissionHelper
  @Bean
  lateinit var consentUtil: ConsentUtil

  /**
   * Assigned only in setupViewPager, so it stays null when the layout has no pager; every caller
   * goes through ?.
   */
  var installedFragment: AppsFragment? = null
  /**
   * Assigned only in setupViewPager; it owns the download dialog and is reloaded after a storage
   * grant or a sort change.
   */
  var archivedFragment: ApkListFragment? = null
  /**
   * Assigned in initViews; every observer, listener and menu handler below reads it.
   */
  private lateinit var model: MainViewModel
  private var searchView: SearchView? = null
  /**
   * The pending debounce coroutine from the last keystroke; it is replaced on each text change.
   */
  private var job: Job? = null

  override val logTag: String
    get() = "MainAct"

  /**
   * onRequestPermissionsResult compares against this code, so results of other requests are
   * ignored.
   */
  private val permissionRequestCode = 101

  /**
   * Registered only when the backup button is tapped without SAF access. A grant closes the FAB
   * menu but does not open the folder chooser, so the user taps backup again.
   */
  private val libSafListener = object : SdcardPermissionHelper.PermissionCallback {
    override fun onGranted(uri: Uri) {
      Logger.debug(logTag, "onSucceed: sdcard permission granted.")
      showSuccess("${getString(R.string.op_succeed)} - ${getString(R.string._libsaf_gd_title)}")
      if (v_fab != null) {
        v_fab.close(true)
      }
    }

    override fun onCancelled() {
      Logger.debug(logTag, "onCancelled: cancelled request for sdcard permission.")
    }
  }

  private val searchListener = object : SearchView.OnQueryTextListener {
    override fun onQueryTextChange(newText: String): Boolean {
      // Repeated reports of the same text return early and do not restart the timer.
      if (newText != model.searchQuery) {
        model.searchQuery = newText
        // Cancelling the previous job leaves only the latest keystroke's timer running.
        job?.cancel()
        // apply the filter only after typing has paused
        job = launch(Dispatchers.Main) {
          delay(800)
          // Stale results are dropped here. Example: "ab" then "abc" typed within 800 ms; the "ab"
          // job is cancelled, and even if it wakes, searchQuery is already "abc", so only "abc"
          // reaches searchFilter.
          if (newText == model.searchQuery) {
            model.searchFilter.value = newText
          }
        }
      }
      return true
    }

    // Returning false leaves submit handling to the SearchView default; filtering depends only on
    // text changes.
    override fun onQueryTextSubmit(query: String): Boolean {
      return false
    }
  }

  override fun initViews() {
    logMessage("initModel: ")
    // The model is scoped to this activity, so the same instance survives configuration changes.
    model = ViewModelProviders.of(this).get(MainViewModel::class.java)
  }

  override fun initData() {
    logMessage("observeModel: ")
    val owner = this
    // Each value is a pair: first says whether to block the UI, second is the message shown in the
    // progress.
    model.loadingIndicator.observe(owner, Observer {
      if (it.first) {
        showBlockingProgress(it.second, null)
      } else {
        hideBlockingProgress()
      }
    })

    model.errorState.observe(owner, Observer {
      showResult(it)
    })

    // Page 0 (installed) hides the FAB menu and page 1 (archived) shows it, because its download
    // and backup actions act on the archive. Other values change nothing, and the hidden-state
    // checks avoid replaying the animation.
    model.currentPage.observe(owner, Observer {
      logMessage("observeModel: page -> $it")
      if (it == 0) {
        if (!v_fab.isMenuButtonHidden) {
          v_fab.hideMenuButton(true)
        }
      } else if (it == 1) {
        if (v_fab.isMenuButtonHidden) {
          v_fab.showMenuButton(true)
        }
      }
    })
  }


  @AfterViews
  fun setupViews() {
    // Toasty is configured first, so every later toast uses the font and size.
    setupToasty()

    setSupportActionBar(v_toolbar)

    supportActionBar?.apply {
      setDisplayShowTitleEnabled(false)
      setLogo(R.drawable.ic_logo)
    }

    setupFab()

    // Without a pager no fragments are created, so both fragment references remain null.
    if (this@MainActivity.v_viewpager != null) {
      setupViewPager(this@MainActivity.v_viewpager)
      v_tabs.setupWithViewPager(v_viewpager)
    }
  }

  private fun setupToasty() {
    try {
      val config = Toasty.Config.getInstance()
      // getFont may return null, and the default typeface is then kept; any throwable is only
      // logged so startup continues.
      val typeface = ResourcesCompat.getFont(this, R.font.rubik)
      if (typeface != null) {
        config.setToastTypeface(typeface)
      }
      config.setTextSize(14).apply()
    } catch (e: Throwable) {
      logException(e, "failed to setup toasty.")
    }
  }

  private fun setupFab() {
    v_fab.setClosedOnTouchOutside(true)

    FabAnimator.animateIconToggle(this@MainActivity.v_fab)
    // Hidden without animation because page 0 is shown first; the currentPage observer reveals it
    // on page 1.
    v_fab.hideMenuButton(false)

    setupDownloadButton()
    setupBackupButton()
  }

  private fun setupDownloadButton() {
    this@MainActivity.v_menu_download.setImageDrawable(IconUtil.createIcon(this@MainActivity, CommunityMaterial.Icon.cmd_cloud_download, 3))
    this@MainActivity.v_menu_download.setOnClickListener { view: View ->
      Logger.debug(logTag, "onClick: v_menu_download")
      // The download dialog belongs to the archive fragment, so a tap does nothing for it when
      // that fragment is null; the menu closes either way.
      archivedFragment?.showDownloadDialog()
      v_fab.close(false)
    }
  }

  private fun setupBackupButton() {
    //======== Micro sd card part =======
    val sdcardPath = StorageUtil.getSdcardPath(this)
    val hasSdcard = sdcardPath != null
    Logger.debug(logTag, "setupFabMenu: has sdcard? $hasSdcard")

    // Shown only when the device allows sdcard backup and a card is present; without a card no
    // icon or click listener is attached.
    this@MainActivity.v_menu_backup_to_sdcard.setVisibility(if (!DeviceUtil.canBackupToSdcard() || !hasSdcard) View.GONE else View.VISIBLE)
    if (hasSdcard) {
      this@MainActivity.v_menu_backup_to_sdcard.setImageDrawable(IconUtil.createIcon(this@MainActivity, CommunityMaterial.Icon2.cmd_micro_sd, 5))
      this@MainActivity.v_menu_backup_to_sdcard.setOnClickListener { view ->
        Logger.debug(logTag, "onClick: v_menu_backup_to_sdcard")
        // Without SAF access the helper's dialog is shown and the callback is registered; with
        // access the folder chooser opens at once.
        if (!libSaf.hasPermission()) {
          Logger.debug(logTag, "onClick: micro sdcard permission NOT granted. Show permission dialog.")
          libSaf.showDialog()
          libSaf.setCallback(libSafListener)
        } else {
          showFolderChooser()
        }

        v_fab.close(false)
      }
    }
  }

  protected fun showFolderChooser() {
    Logger.debug(logTag, "showFolderChooser: ")
    // The path is read again because the card may have been removed since the button was set up.
    val sdcard = StorageUtil.getSdcardPath(this)
    if (sdcard == null) {
      Logger.error(logTag, "showFolderChooser: can't get removable sdcard.")
      showError("No Micro sdcard detected.")
      return
    }

    // Copies the chooser theme's color scheme, replaces one entry with the app's primary color,
    // and writes the array back.
    val colorPalette = StorageChooser.Theme(applicationContext)
    val colors = colorPalette.a()
    colors[11] = ContextCompat.getColor(this, R.color.colorPrimary)
    colorPalette.setScheme(colors)

    val builder = StorageChooser.Builder()
        .withActivity(this)
        .withFragmentManager(fragmentManager)
        .setTheme(colorPalette)
        .b(true)
        .a("dir")
        .a()
        .a(true, sdcard)
        .a(true)
        .build()

    builder.a()
    builder.setOnSelectListener(object : StorageChooser.OnSelectListener {
      override fun onSelect(path: String) {
        Logger.debug(logTag, "onSelect: choose backup folder $path")
        // A prefix test, so the card root and any folder below it are accepted; a folder on
        // internal storage gets the incorrect-directory error.
        if (path.startsWith(sdcard)) {
          val backupSize = StorageUtil.getFolderSizeMb(Const.BACKUP_APK_DIR)

          // A size of zero or less means there is nothing to copy, and the error names the local
          // backup folder.
          if (backupSize <= 0) {
            val msg = "${getString(R.string._libsaf_incorrect_dir)}: ${Const.BACKUP_APK_DIR.absolutePath}"
            showError(msg)
            return
          }

          // Estimates the space left after copying. Example: 300 MB free and a 120 MB backup give
          // 180 MB, which passes the check below.
          val freeMb = StorageUtil.getFreeSpaceMb(sdcard) - backupSize
          Logger.debug(logTag, "onSelect: free space after copy: MB $freeMb")
          val MINSIZE: Long = 50//mb

          // Strict comparison, so exactly 50 MB remaining is refused.
          if (freeMb > MINSIZE) {
            MaterialStyledDialog.Builder(this@MainActivity)
                .setDescription(getString(R.string.confirm_copy, "$backupSize MB", path + backupPath))
                .withDivider(true)
                .setIcon(IconUtil.createDefaultIcon(this@MainActivity, CommunityMaterial.Icon2.cmd_information_outline))
                .setCancelable(false)
                .withIconAnimation(false)
                .setPositiveText(android.R.string.ok)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                  override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    // Passes the chosen folder itself; the confirmation text shows that folder
                    // with backupPath appended.
                    model.copyApksTo(path)
                  }
                })
                .setNegativeText(android.R.string.cancel)
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                  override fun onClick(dialog: MaterialDialog, which: DialogAction) {

                  }
                })
                .show()

          } else {
            // Reports MINSIZE minus freeMb: freeMb 20 gives "30 MB", and freeMb -40 (backup larger
            // than free space) gives "90 MB".
            showError(getString(R.string.not_enough_space, "${(MINSIZE - freeMb)} MB"))
          }

        } else {
          showError("${getString(R.string._libsaf_incorrect_dir)}: $path")
        }
      }
    })
  }

  override fun onPostCreate(savedInstanceState: Bundle?) {
    super.onPostCreate(savedInstanceState)

    // Asks only on runtime-permission devices that lack write access; consent is requested on
    // every call whatever the outcome.
    if (DeviceUtil.needsRuntimePermissions() && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      Logger.debug(logTag, "We will need to request the permission")
      askForPermissions()

    }

    consentUtil.requestConsent()
  }

  protected fun askForPermissions() {
    Logger.debug(logTag, "askForPermissions: ")
    if (DeviceUtil.needsRuntimePermissions()) {
      // The dialog is not cancelable and has only OK, so dismissing it always leads to the system
      // permission prompt.
      MaterialStyledDialog.Builder(this)
          .setDescription(R.string.request_permissions)
          .setIcon(IconUtil.createDefaultIcon(this, CommunityMaterial.Icon.cmd_check_all))
          .setCancelable(false)
          .setPositiveText(android.R.string.ok)
          .onPositive(object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
              Logger.debug(logTag, "clicked request for permission dialog")
              // and request it
              requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                  permissionRequestCode)
            }
          })
          .withDialogAnimation(false)
          .withIconAnimation(true)
          .setButtonsOrder(DialogAction.POSITIVE)
          .show()

    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    if (requestCode == permissionRequestCode) {
      // An empty result array, as from an interrupted request, counts as a denial; a denial
      // finishes the activity, while a grant reloads the archive list.
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        Logger.debug(logTag, "Permission was granted! ")
        archivedFragment?.onViewReady(true)

        Toasty.success(this, getString(R.string.op_succeed)).show()
      } else {
        Logger.debug(logTag, "Permission was denied!")
        Toasty.error(this, getString(R.string.no_permission_warn)).show()
        finish()
      }
    }
  }




  override fun onDestroy() {
    // Ad cleanup runs before super.onDestroy tears the activity down.
    AdsInitializer.ActivityUtil.onDestroy(this)
    super.onDestroy()
  }


  private fun setupViewPager(viewPager: ViewPager) {
    // The order of addFragment calls fixes the positions: 0 is installed and 1 is archived,
    // matching the page checks in initData and onSortOptionSelected.
    val adapter = TabsAdapter(supportFragmentManager)

    installedFragment = AppsFragment.build()

    if (installedFragment != null) {
      adapter.addFragment(installedFragment as Fragment, getString(R.string.installed))
    }

    archivedFragment = ApkListFragment.newInstance()
    if (archivedFragment != null) {
      adapter.addFragment(archivedFragment as Fragment, getString(R.string.archived))
    }

    viewPager.setAdapter(adapter)

    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

      // Writes only on a real change, so observers are not notified twice; a null value means no
      // page has been recorded yet.
      override fun onPageSelected(position: Int) {
        val page = model.currentPage.value
        if (page == null || position != page) {
          model.currentPage.value = position
        }
      }

      override fun onPageScrollStateChanged(state: Int) {}
    })
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    IconicsMenuInflaterUtil.inflate(menuInflater, this, R.menu.main, menu)

    setupSearchMenu(menu)

    return super.onCreateOptionsMenu(menu)
  }

  private fun setupSearchMenu(menu: Menu) {
    val searchItem = menu.findItem(R.id.action_filter)

    // The cast throws if the filter item's action view is not an appcompat SearchView.
    searchView = searchItem.actionView as SearchView
    searchView?.queryHint = ""
    searchView?.setOnQueryTextListener(searchListener)
    // Both callbacks return true, so expand and collapse proceed normally; collapsing does not
    // clear the filter.
    searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
      override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return true
      }

      override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        return true
      }
    })

    // visible only in debug mode
    val testMenu = menu.findItem(R.id.action_test)
    testMenu.isVisible = Logger.isDebug

  }

  @OptionsItem(R.id.action_edit)
  fun onEditOptionSelected() {
    logMessage("menu_actionEdit")
    // Wrapping the flag in Event lets observers handle each tap once.
    model.editEvent.value = Event(true)
  }

  @OptionsItem(R.id.action_test)
  fun onTestOptionSelected() {
    Logger.debug(logTag, "menu_test: ")
    UiRatingHelper.create(this).showDialog()
  }

  @OnActivityResult(32011)
  fun handleLibSafResult(resultCode: Int, intent: Intent?) {
    // SAF results are passed on only from Lollipop upward; older versions ignore them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      libSaf.onActivityResult(resultCode, intent)
    }
  }

  @OptionsItem(R.id.action_settings)
  fun onSettingsOptionSelected() {
    Logger.debug(logTag, "action_settings: ")
    PrefsActivity.launcher.openSettings(this)
  }

  @OptionsItem(R.id.action_sort)
  fun onSortOptionSelected() {
    Logger.debug(logTag, "menu_sort")
    // An unset page counts as the installed tab.
    val currentTab = model.currentPage.currentValueOrDefault(0)
    if (currentTab == 0) {
      val currentValue = prefs.appListSortBy.get()

      val items = arrayOf<CharSequence>(getString(R.string.update_date), getString(R.string.file_size), getString(R.string.file_name))
      val sortKey: Array<String> = arrayOf("lastupdate", "apksize", "name")

      val builder = AlertDialog.Builder(this)
      builder.setTitle(R.string.action_sort)
      builder.setItems(items) { dialog, item ->
        var newValue = sortKey[item]
        // The chosen column gets the direction opposite to the stored key. Example: stored
        // "name_asc" and file size picked gives "apksize_desc"; stored "lastupdate_desc" and name
        // picked gives "name_asc".
        newValue += if (currentValue.contains("asc")) "_desc" else "_asc"
        prefs.appListSortBy.put(newValue)
        try {
          // Reloads the list with the new order; a throwable becomes an ErrorResult, which the
          // errorState observer shows.
          installedFragment?.onViewReady(true)
        } catch (err: Throwable) {
          model.errorState.value = ErrorResult(err.message ?: "Content is not initialized.")
        }
      }

      val info = builder.create()
      info.show()
    } else if (currentTab == 1) {
      // The archive tab keeps its own preference and sorts by "lastmodified" in place of
      // "lastupdate".
      val currentValue = prefs.apkListSortBy.get()

      val items = arrayOf<CharSequence>(getString(R.string.update_date), getString(R.string.file_size), getString(R.string.file_name))
      val sortKey: Array<String> = arrayOf("lastmodified", "apksize", "name")

      val builder = AlertDialog.Builder(this)
      builder.setTitle(R.string.action_sort)
      builder.setItems(items) { dialog, item ->
        var newValue = sortKey[item]
        newValue += if (currentValue.contains("asc")) "_desc" else "_asc"
        prefs.apkListSortBy.put(newValue)
        try {
          archivedFragment?.onViewReady(true)
        } catch (err: Throwable) {
          model.errorState.value = ErrorResult(err.message ?: "Content is not initialized.")
        }
      }

      val info = builder.create()
      info.show()
    }

  }

  @OptionsItem(R.id.action_help)
  fun onHelpOptionSelected() {
    Logger.debug(logTag, "menu_help")
    DeviceUtil.openUrl(this, "https://help.example/ibu")
  }



  /**
   * Keeps two parallel lists, so the title at index i belongs to the fragment at index i. The
   * fragments are held for the adapter's whole lifetime.
   */
  class TabsAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val fragments: ArrayList<Fragment> = ArrayList()
    private val titles: ArrayList<String> = ArrayList()

    fun addFragment(fragment: Fragment, title: String) {
      fragments.add(fragment)
      titles.add(title)
    }

    override fun getItem(position: Int): Fragment {
      return fragments[position]
    }

    override fun getCount(): Int {
      return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
      return titles[position]
    }
  }

  /**
   * The activity does nothing when content reports readiness.
   */
  override fun onContentReady(ready: Boolean) {
  }

  companion object {
    /**
     * Appended to the chosen folder: the copy's target folder (MainViewModel.copyApksTo), also shown in the confirmation.
     */
    val backupPath = "/app_backup"
  }
}
