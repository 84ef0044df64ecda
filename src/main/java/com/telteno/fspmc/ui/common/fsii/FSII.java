package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.AbstractCustomAction;
import com.telteno.fspmc.ui.CustomAction;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.common.MenuView;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import javax.swing.Action;

/**
 * Provides the capabilities for importing Windows NT hosts and installing software to them.
 */
public final class FSII {

  /**
   * Name of the property, which indicates allowed installation timeout in seconds.
   */
  public static final String installationTimeoutPropertyName = "fsii.installationTimeout";

  /**
   * Name of the property, which indicates allowed browsing timeout in seconds.
   */
  public static final String browsingTimeoutPropertyName ="fsii.browsingTimeout";

  /**
   * Name of the property, which indicates that progress must be shown on host during installation.
   */
  public static final String showProgressOnHostPropertyName = "fsii.isShowProgressOnHost";
  
  /**
  * Name of the property, which should set maximum operations count for a targets installation.
  */
  public static final String installationMaxConcurrentOperations = "fsii.installation.maxConcurrentOperations";
  
  /**
  * Name of the property, which should set maximum operations count for a targets browsing.
  */
  static final String browsingMaxConcurrentOperations = "fsii.browsing.maxConcurrentOperations";
  
  // Name of the property, which holds FSII cache directory
  static final String fsiiCacheDirectoryPropertyName = "fsii.cacheDir";

  // Name of the property, which holds directory with FSII binaries
  static final String binDirectoryPropertyName = "fsii.binDir";

  // Name of FSII executable file
  static final String fsiinstFileName = "fsiinst.exe";

  // Name of temporary file, used to get installation and importing status from FSII
  static final String progressFileName = "fsii_progress.txt";

  // Name of report file. It is used both for batch installations and importing
  static final String reportFileName = "fsii_report.txt";

  // Name of temporary file, used to save switches for batch installations and importing
  static final String installSoftFileName = "fsii_install.txt";

  // Template of name for file, which holds hosts imported from specified domain
  static final String hostListName = "fsii_hostlist_";

  // Template of name for file, which holds hosts imported from specified domain. Software installed on hosts is taken as advanced properties for the hosts
  static final String hostBrowseSoftwareName = "fsii_brwsofthst_";

  // Template of name for file, which holds hosts imported from specified domain. Status of installation is taken as advanced properties for the hosts
  static final String hostBrowseName = "fsii_brwshst_";

  // Template of name for file, which holds the list of software installed on host.
  static final String hostSoftwareListName = "fsii_hostsoftlist_";

  // Template of name for file, which holds the status result of installing software on host.
  static final String installationResultsName = "fsii_status_";

  // Defines the cache directory.
  static File fsaTempPath = null;

  // Defines the file with FSII binaries
  static File fsiinstFilePath = null;

  private final FspmcApi fspmc;

  // The dialog for importing hosts from specified domain.
  private ImportDialog importDialog = null;

  /**
   * The static paths below stay null until addPushInstallActions runs, and processActionEvent
   * depends on them.
   */
  public FSII(FspmcApi fspmc) {
    this.fspmc = fspmc;
  }

  /**
   * Creates actions for importing hosts and pushing software installations to them.
   * Installs both actions to menu and toolbar.
   */
  public void addPushInstallActions() {
    // Both property values use '/' and are converted to the platform separator. The paths are
    // static, so the last FSII instance to call this decides them for all.
    File fsaHomePath = fspmc.getSessionManager().getFsaHome();
    File fsaBinPath = new File(fsaHomePath,
       fspmc.getSessionManager().getProperty(binDirectoryPropertyName).replace('/', File.separatorChar) );
    fsaTempPath = new File( fsaHomePath,
       fspmc.getSessionManager().getProperty(fsiiCacheDirectoryPropertyName).replace('/', File.separatorChar) );

    fsiinstFilePath = new File(fsaBinPath, fsiinstFileName);

    CustomAction autodiscoverAction = new AbstractCustomAction(
      ResourceUtils.getResourceString(MenuView.class, "ImportHostsNT"),
      Style.getCommonMenuIcon("autodiscover"),
      Style.getCommonToolBarIcon("autodiscover"),
      ResourceUtils.getResourceString(MenuView.class, "ImportHostsNT.Description"),
      ResourceUtils.getResourceString(MenuView.class, "ImportHostsNT.LongDescription"),
      ResourceUtils.getResourceString(MenuView.class, "ImportHostsNT.InstViewName"),
      ResourceUtils.getResourceString(MenuView.class, "ImportHostsNT.Tooltip"),
      7
    ) {
      public void actionPerformed(ActionEvent e) {
        processActionEvent(true);
      }

      public void updateState() {
      }
    };
    // The command keys "Edit.Autodiscover" and "Edit.PushInstall" tell the two actions apart.
    autodiscoverAction.putValue(Action.ACTION_COMMAND_KEY, "Edit.Autodiscover");
    fspmc.getGuiManager().addCustomAction(autodiscoverAction);

    CustomAction pushInstallAction = new AbstractCustomAction(
      ResourceUtils.getResourceString(MenuView.class, "InstallTo"),
      Style.getCommonMenuIcon("push-install"),
      Style.getCommonToolBarIcon("push-install"),
      ResourceUtils.getResourceString(MenuView.class, "InstallTo.Description"),
      ResourceUtils.getResourceString(MenuView.class, "InstallTo.LongDescription"),
      ResourceUtils.getResourceString(MenuView.class, "InstallTo.InstViewName"),
      ResourceUtils.getResourceString(MenuView.class, "InstallTo.Tooltip"),
      7
    ) {
      public void actionPerformed(ActionEvent e) {
        processActionEvent(false);
      }

      public void updateState() {
      }
    };
    pushInstallAction.putValue(Action.ACTION_COMMAND_KEY, "Edit.PushInstall");
    fspmc.getGuiManager().addCustomAction(pushInstallAction);
  }

  /**
   * The checks run in order: Windows NT platform, then the fsiinst.exe binary, then the cache
   * directory. Each failure shows an error and stops before any dialog or installer starts.
   */
  private void processActionEvent(boolean bImport) {
    FspmcGUIManager guiManager = fspmc.getGuiManager();
    if (Platform.currentPlatform() != Platform.WINDOWS_NT) {
      guiManager.showErrorMessage(ResourceUtils.getResourceString("wrongPlatformForFSII"));
      return;
    }

    if (!fsiinstFilePath.exists()) {
      guiManager.showErrorMessage(ResourceUtils.getResourceString("noFSII", new Object[] {fsiinstFilePath}));
      return;
    }

    if (!fsaTempPath.exists()) {
      try {
        IOUtils.mkdirs(fsaTempPath);
      }
      catch (IOException ioex) {
        guiManager.showErrorMessage(ResourceUtils.getResourceString("canNotCreateTempDir", new Object[] { ioex.getLocalizedMessage() }));
        return;
      }
    }
    if (bImport) {
      try {
        // The dialog is created once and reused on later import requests.
        if (importDialog == null) importDialog = new ImportDialog(fspmc, fspmc.getGuiManager().getMainWindow());
        importDialog.show();
      }
      catch (ThreadDeath e) {
        throw e;
      }
      catch (Throwable ex) {
        ErrorLog.log(ex);
      }
    }
    else {
      // A new installer is created for each push-install request.
      IntelligentInstaller installer = new IntelligentInstaller(fspmc);
      installer.importHostsFromDomain(null);
    }
  }

  /**
   * Checks if specified file is a file of cached results.
   */
  static boolean isCachedResult(File file) {
    // The comparison ignores case, so "FSII_REPORT.TXT" matches, while "fsii_status_host1.txt" is
    // excluded as an installation result.
    String name = StringUtils.toLowerCase(file.getName());
    return name.endsWith(".txt") && name.startsWith("fsii_") && !name.startsWith(installationResultsName);
  }

  /**
   * Obtains Fsii cache directory.
   */
  static File getFsiiCacheDir(FsaPrivateApi fspmc) {
    SessionManagerPrv sessionManager = fspmc.getSessionManager();
    // The cache directory is resolved from the same property that addPushInstallActions reads.
    return new File(sessionManager.getFsaHome(), sessionManager.getProperty(fsiiCacheDirectoryPropertyName));
  }
}
