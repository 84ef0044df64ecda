/*
 * Runs a push installation of an installation package onto Windows hosts. importHostsFromDomain is
 * the entry point. A wizard supplies the hosts, the domain, the package and the credentials.
 * createPackageForInstallation exports the package to a jar in the temp directory, then a worker
 * thread writes an INI request, launches the external installer and polls its progress and report
 * files into the progress dialog. Both ReportFile objects share hostsWithFSMA, which is read here
 * as a map from WINS name to uid. A host with an entry counts as installed and a host without one
 * counts as failed. hostObject must be set before the helpers run, and dispose clears it.
 */
package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.io.ClosingUtils;
import com.telteno.common.lang.FException;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.UnicodeUtils;
import com.telteno.fsa.NewerPmcRequiredException;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.message.Message;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.installation.config.InstallationPackageConfigurator;
import com.telteno.fspmc.ui.installation.packages.InstallationPackagesDialog;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.installation.InstallationOperationType;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackageConfig;
import com.telteno.fspms.api.installation.InstallationPackageNotFoundException;
import com.telteno.fspms.api.installation.InstallationPackages;
import com.telteno.fspms.api.policy.PolicyFileGenerationException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.springframework.remoting.RemoteAccessException;

final class IntelligentInstaller {
	/**
	 * Result codes from createPackageForInstallation. They are also written to each host's status
	 * file as the error code, and CANNOT_CREATE_PACKAGE is also used as the key of its localized
	 * message.
	 */
	private static final int SUCCESS_OPERATION = 0;
	private static final int CANCEL_OPERATION = 100;
	private static final int CANNOT_CREATE_PACKAGE = 104;

	private ImportHostProgressDialog importHostProgressDialog = null;
	/**
	 * Shared with reportFile and progressFile. getFailedHosts and getSelectedHosts look up hosts
	 * here by WINS name, and getSelectedHosts casts each value to a String uid.
	 */
	private final Map hostsWithFSMA = new Hashtable();
	final Set hostsExistingInTable = new HashSet();
	/**
	 * Holds the hosts of the current run. It is filled in importHostsFromDomain and set to null by
	 * dispose, so checkHostsPlatform and getSelectedHosts only work during a run.
	 */
	private transient WindowsHost[] hostObject;
	private final transient FspmcApi fspmc;
	private final InstallationPackageConfigurator packageConfigurator;
	private final InstallationPackages installationPackages;
	private int installationTimeout;
	private boolean isShowProgressOnHost = true;
	private ReportFile progressFile;
	private ReportFile reportFile;
	/**
	 * Volatile because the listener thread writes it while the installation thread reads it in its
	 * polling loop.
	 */
	private volatile boolean isProcessInterrupted;

	/**
	 * Reads the timeout and the show-progress flag from session properties. Both report files are
	 * given the same dialog and host map, so their parsed results end up in one place.
	 */
	IntelligentInstaller(final FspmcApi fspmc) {
		this.fspmc = fspmc;
		packageConfigurator = fspmc.getBeanFactory().getBean(InstallationPackageConfigurator.class);
		installationPackages = fspmc.getBeanFactory().getBean(InstallationPackages.class);
		final SessionManagerPrv sessionManager = fspmc.getSessionManager();
		installationTimeout = sessionManager.getIntProperty("fsii.installationTimeout");
		isShowProgressOnHost = sessionManager.getBooleanProperty("fsii.isShowProgressOnHost");

		importHostProgressDialog = new ImportHostProgressDialog(fspmc); 
		reportFile = new ReportFile(fspmc, new File(FSII.fsaTempPath, "fsii_report.txt"), importHostProgressDialog, hostsWithFSMA); 
		progressFile = new ReportFile(fspmc, new File(FSII.fsaTempPath, "fsii_progress.txt"), importHostProgressDialog, hostsWithFSMA); 
	}

	/**
	 * A null list means the wizard chooses the hosts, and hostObject is rebuilt from the wizard's
	 * choice once it finishes. The elements must be WindowsHost, or System.arraycopy throws
	 * ArrayStoreException.
	 */
	void importHostsFromDomain(List selectedHosts) {
		isProcessInterrupted = false;
		try {
			if (selectedHosts != null) {
				hostObject = new WindowsHost[selectedHosts.size()];
				System.arraycopy(selectedHosts.toArray(), 0, hostObject, 0, hostObject.length);
			}
			else {
				hostObject = new WindowsHost[0];
			}
			final FSIIWizard wizard = new FSIIWizard(fspmc, selectedHosts);
			wizard.start();

			if (wizard.isFinished()) {
				if (selectedHosts == null) {
					selectedHosts = wizard.getSelectedHosts();
					hostObject = new WindowsHost[selectedHosts.size()];
					System.arraycopy(selectedHosts.toArray(), 0, hostObject, 0, hostObject.length);
				}
				// bpfDomainId stays null when the wizard has no domain, and it is then passed on
				// as null to configurePackage.
				Long bpfDomainId = null;
				if (wizard.getDomain() != null) {
					fspmc.getGuiManager().savePolicyBeingEdited();
					bpfDomainId = wizard.getDomain().getId();
				}
				final Thread installationThread = prepareInstallation(selectedHosts, bpfDomainId, wizard);
				if (installationThread != null) {
					// The dialog is given the thread before the thread starts. The success
					// handling below runs once show() returns.
					importHostProgressDialog.init(selectedHosts, installationThread);
					installationThread.start();
					importHostProgressDialog.show();
					if (importHostProgressDialog.isOperationSuccessfullyFinished()) {
						// Only hosts found in hostsWithFSMA are marked SUCCESS_OPERATION and
						// deselected.
						final List hostList = getSelectedHosts();
						if (hostList != null && hostList.size() > 0) {
							setStateOperation(hostList, SUCCESS_OPERATION);
							for (int i = hostList.size(); --i >= 0;) {
								final WindowsHost host = (WindowsHost)hostList.get(i);
								host.setSelected(false);
							}
						}
					}
				}
			}
		} finally {
			if (importHostProgressDialog != null) {
				importHostProgressDialog.dispose();
			}
			dispose();
		}
	}

	/**
	 * Adds errorMessage only for hosts that have no message yet, so a second call with the same
	 * hosts adds no duplicates. For example, with three hosts where one already has a message and
	 * actionIsFailed is true, two messages are added and addFailed(1) runs twice.
	 */
	void finishInstallation(final WindowsHost[] hostObject, final String errorMessage, final String state, final boolean actionIsFailed) {
		importHostProgressDialog.finishInstallation(state, true);
		for (final WindowsHost host : hostObject) {
			if (!importHostProgressDialog.hasMessage(host.getName())) {
				importHostProgressDialog.addMessages(new ErrorMessage(host, errorMessage, "", null, null, null));
				if (actionIsFailed) {
					importHostProgressDialog.addFailed(1);
				}
			}
		}
	}

	/**
	 * A host fails when its WINS name has no key in hostsWithFSMA. For example, hosts A, B and C
	 * with only A and C reported give [B].
	 */
	WindowsHost[] getFailedHosts(final List hostsForInstalling) {
		final List failedHosts = new Vector();

		for (int i = 0; i < hostsForInstalling.size(); i++) {
			final Object winName = ((WindowsHost)hostsForInstalling.get(i)).getWINSName();
			if (!hostsWithFSMA.containsKey(winName)) {
				failedHosts.add(hostsForInstalling.get(i));
			}
		}
		WindowsHost[] failedHostsArray = new WindowsHost[failedHosts.size()];
		failedHostsArray = (WindowsHost[])(WindowsHost[])failedHosts.toArray(failedHostsArray);
		return failedHostsArray;
	}

	/**
	 * Returns a thread only on SUCCESS_OPERATION. For cancel or error it shows a message, writes
	 * that code to each host's status file and returns null, which makes the caller skip the
	 * progress dialog.
	 */
	private Thread prepareInstallation(final List selectedHosts, final Long bpfDomainId, final FSIIWizard wizard) {
		Thread installFsmaProcess = null;
		switch (createPackageForInstallation(bpfDomainId, wizard.getSelectedPackage())) {
		case SUCCESS_OPERATION:
			installFsmaProcess = new Thread("FSII installation thread") {
				public void run() {
					installFsma(wizard.getUserAccount(), wizard.getUserPassword(), wizard.getSelectedPackage());
				}
			};
			break;
		case CANCEL_OPERATION:
			fspmc.getGuiManager().showInfoMessage(ResourceUtils.getResourceString("installationCanceledMessage"));
			setStateOperation(selectedHosts, CANCEL_OPERATION);
			break;
		case CANNOT_CREATE_PACKAGE:
			fspmc.getGuiManager().showErrorMessage(ErrorMessage.localizeMessage(Integer.toString(CANNOT_CREATE_PACKAGE)));
			setStateOperation(selectedHosts, CANNOT_CREATE_PACKAGE);
			break;
		}
		return installFsmaProcess;
	}

	/**
	 * Returns every host of hostObject, in order. No platform test is made, and hostObject must be
	 * non-null.
	 */
	List checkHostsPlatform() {
		final List hostsForInstalling = new Vector();

		for (int i = 0; i < hostObject.length; i++) {
			final WindowsHost wh = hostObject[i];
			hostsForInstalling.add(wh);
		}
		return hostsForInstalling;
	}

	/**
	 * Runs on the installation thread. It writes the request, starts the installer, polls until a
	 * report exists or every host is processed, and always ends by destroying the process,
	 * finishing the dialog and deleting the exported jar.
	 */
	private void installFsma(final String user, final String password, final InstallationPackage installationPackage) {
		final List hostsForInstalling = checkHostsPlatform();
		// With no hosts, the dialog is finished as complete without writing a request or starting
		// a process.
		if (hostsForInstalling.size() == 0) {
			importHostProgressDialog.finishInstallation(IInstStringTable.message_complete, false);
		} else {
			final String errorMessage = writeIniFile(hostsForInstalling, installationPackage);
			if (errorMessage != null) {
				// If the request file cannot be written, no process is started. The dialog is
				// disposed and only the error is shown.
				importHostProgressDialog.dispose();
				fspmc.getGuiManager().showErrorMessage(errorMessage);
			} else {
				Throwable message = null;
				Process installProcess = null;
				try {
					installProcess = installing(user, password);
					if (installProcess == null) {
						throw new IOException(ResourceUtils.getResourceString("FatalErrorMessage_1"));
					}
					createListenerForProcess(installProcess);
					// Poll until the installer writes its final report or all hosts are processed
					while (!(reportFile.exists()) && importHostProgressDialog.isAllHostProcessed() == false) {
						// Throws InterruptedInstallationException once the listener thread has set
						// isProcessInterrupted, which leaves the loop.
						checkOnInterrupt(installProcess);
						Thread.sleep(500L);
						if (progressFile.exists()) {
							// The progress file is deleted right after parsing, so its content is
							// not parsed again on the next poll.
							progressFile.parseFile();
							progressFile.delete();
						}
					}

					// The report is parsed only when the loop ended because the report file
					// appeared, not because every host was already processed.
					if (reportFile.exists() && importHostProgressDialog.isAllHostProcessed() == false) {
						reportFile.parseFile();
					}
				} catch (final InterruptedInstallationException e) {
					message = e;
					importHostProgressDialog.setState(IInstStringTable.message_failed);
				} catch (final InterruptedException e) {
					message = new Exception(IInstStringTable.messageTitle_cancelByUser);
					importHostProgressDialog.setState(ResourceUtils.getResourceString(ImportHostProgressDialog.class, "canceled"));
				} catch (final IOException e) {
					message = e;
					importHostProgressDialog.setState(IInstStringTable.message_failed);
				} catch (ThreadDeath e) {
					throw e;
				} catch (Throwable e) {
					message = e;
					importHostProgressDialog.setState(IInstStringTable.message_failed);
				} finally {
					if (installProcess != null) {
						installProcess.destroy();
					}
					// On failure, only hosts missing from hostsWithFSMA get the exception text.
					// The following check gives any host still unprocessed the generic fatal
					// message, and hosts that already have a message are skipped.
					if (message == null) {
						importHostProgressDialog.finishInstallation(IInstStringTable.message_complete, true);
					}
					else {
						finishInstallation(getFailedHosts(hostsForInstalling), message.getLocalizedMessage(), null, true);
					}
					if (importHostProgressDialog.isAllHostProcessed() == false) {
						finishInstallation(getFailedHosts(hostsForInstalling), ResourceUtils.getResourceString("FatalErrorMessage_1"), null, true);
					}

					// This name matches the jar written by createPackageForInstallation.
					final File jarName = new File(FSII.fsaTempPath, installationPackage.getName());
					jarName.delete();
				}
			}
		}
	}

	/**
	 * Watches the installer on its own thread. A nonzero exit with no report file, or an
	 * interrupted wait, sets isProcessInterrupted for the polling loop. installFsma does not keep
	 * the returned thread.
	 */
	Thread createListenerForProcess(final Process installProcess) {
		isProcessInterrupted = false;
		final Process instProcess = installProcess;

		final Thread listenerThread = new Thread("FSII result polling thread") {
			public void run() {
				try {
					if (instProcess.waitFor() != 0) {
						if (!reportFile.exists()) {
							isProcessInterrupted = true;
						}
					}
				} catch (InterruptedException e) {
					isProcessInterrupted = true;
				}
			}
		};
		listenerThread.start();
		return listenerThread;

	}

	/**
	 * Thread.interrupted() also clears the thread's interrupt status before this method throws.
	 */
	void checkOnInterrupt() throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
	}

	boolean isProcessInterrupted() {
		return isProcessInterrupted;
	}

	/**
	 * The message keys come from the exit code. For example, exit code 3 gives
	 * "FatalErrorMessage_3" for both the default text and the localized text.
	 */
	void checkOnInterrupt(Process instProcess) throws InterruptedInstallationException {
		if (isProcessInterrupted()) {
			throw new InterruptedInstallationException(ResourceUtils.getDefaultResourceString("FatalErrorMessage_" + instProcess.exitValue()),
					ResourceUtils.getResourceString("FatalErrorMessage_" + instProcess.exitValue()));
		}
	}

	/**
	 * A null config from the configurator counts as a user cancel. Any caught exception shows an
	 * error and leaves the result at CANNOT_CREATE_PACKAGE, and in that case the finally block
	 * deletes a partly written export file.
	 */
	private int createPackageForInstallation(final Long bpfDomainId, final InstallationPackage installationPackage) {
		int result = CANNOT_CREATE_PACKAGE;
		File exportFile = null;
		try {
			final InstallationPackageConfig config =
					packageConfigurator.configurePackage(installationPackage, false, false, bpfDomainId, InstallationOperationType.INSTALL);
			if (config != null) {
				exportFile = new File(FSII.fsaTempPath, installationPackage.getName());
				exportJarPackage(config, exportFile);
				result = SUCCESS_OPERATION;
			} else {
				result = CANCEL_OPERATION;
			}
		} catch (final IOException e) {
			showCannotExportMessage(installationPackage, e);
		} catch (final RemoteAccessException e) {
			showCannotExportMessage(installationPackage, e);
		} catch (final InstallationPackageNotFoundException e) {
			showCannotExportMessage(installationPackage, ResourceUtils.getResourceString(InstallationPackagesDialog.class, "packageNotFound"));
		} catch (final NewerPmcRequiredException e) {
			showCannotExportMessage(installationPackage, ResourceUtils.getResourceString(InstallationPackagesDialog.class, "newerPmcRequired"));
		} catch (final RuntimeException e) {
			showCannotExportMessage(installationPackage, e);
		} catch (final PolicyFileGenerationException e) {
			showCannotExportMessage(installationPackage, e);
		} finally {
			if (result != SUCCESS_OPERATION && result != CANCEL_OPERATION && exportFile != null) {
				exportFile.delete();
			}
		}
		return result;
	}

	private void showCannotExportMessage(final InstallationPackage installationPackage, final Object reason) {
		fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString(
				InstallationPackagesDialog.class, "cannotExportPackage", new Object[] {installationPackage.getName(), reason}));
	}

	/**
	 * The explicit close lets a failure while flushing propagate as an IOException. closeQuietly
	 * in finally only covers the paths where the close was not reached.
	 */
	private void exportJarPackage(final InstallationPackageConfig config, final File exportFile)
			throws InstallationPackageNotFoundException, IOException, PolicyFileGenerationException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(exportFile);
			installationPackages.exportPackage(config, out);
			out.close();
		} finally {
			ClosingUtils.closeQuietly(out);
		}
	}

	/**
	 * Returns the hosts that have an entry in hostsWithFSMA. An empty uid keeps the host without
	 * setting its identity. An invalid uid queues an error message, and the host is still
	 * returned.
	 */
	List getSelectedHosts() {
		final List selectedHosts = new Vector();

		for (int i = 0; i < hostObject.length; i++) {
			final String uid = (String)hostsWithFSMA.get(hostObject[i].getWINSName());
			if (uid != null) {
				if (uid.length() > 0) {
					if (Host.isValidUid(uid)) {
						hostObject[i].setIdentity(uid);
					} else {
						fspmc
								.getMessageManager()
								.addMessage(
										new MessageGroup(ResourceUtils.getResourceString("ErrorMessageQueue"), ResourceUtils
												.getDefaultResourceString("ErrorMessageQueue"), "Push_installation"),
										new Message(Message.Severity.ERROR, ResourceUtils.getResourceString("incorrectUID", new Object[] {
												hostObject[i].getWINSName(), uid }),
												ResourceUtils.getDefaultResourceString("incorrectUID", new Object[] {
														hostObject[i].getWINSName(), uid })));
					}
				}
				selectedHosts.add(hostObject[i]);
			}
		}
		return selectedHosts;
	}

	/**
	 * Builds the installer's request file in the temp directory. Returns null on success, or the
	 * localized error text after also queueing it as an error message.
	 */
	String writeIniFile(final List hostsForInstalling, final InstallationPackage installationPackage) {
		String errorMessage = null;

		try {
			final File fsaHome = fspmc.getSessionManager().getFsaHome();
			final File jarFile = new File(new File(fsaHome, fspmc.getSessionManager().getProperty("fsii.cacheDir").replace('/', File.separatorChar)),
					installationPackage.getName());
			// Creates the temp directory if needed, and the result is ignored because the
			// directory may already exist.
			FSII.fsaTempPath.mkdir();
			final File iniFile = new File(FSII.fsaTempPath, "fsii_install.txt");
			// Removes any request left by an earlier run before the new one is built.
			iniFile.delete();
			final IniFile installRequest = new IniFile(new File(FSII.fsaTempPath, "fsii_install.txt"));
			installRequest.setString("generic", "Action", "Install");
			installRequest.setString("generic", "Version", "4");
			installRequest.setUtf8String("generic", "DistributionDirectory", "");
			installRequest.setUtf8String("generic", "ProgressFile", progressFile.getPath());
			installRequest.setUtf8String("generic", "ReportFile", reportFile.getPath());
			installRequest.setString("generic", "installationTimeout", "" + installationTimeout);
			installRequest.setString("generic", "ShowDialog", isShowProgressOnHost ? "1" : "0");
			installRequest.setUtf8String("generic", "InstallSoftware", jarFile.getAbsolutePath());
			installRequest.setString("generic", "MaxConcurrentOperations", fspmc.getSessionManager().getProperty("fsii.installation.maxConcurrentOperations"));
			installRequest.setString("generic", "Encoding", "UTF-8");

			final int hostCount = hostsForInstalling.size();

			installRequest.setString("hosts", "NumberOfHosts", Integer.toString(hostCount));
			installRequest.setString("hosts", "HostFields", "winname");

			// Host keys are numbered from 1. For example, two hosts give NumberOfHosts=2, Host1
			// and Host2, which matches HostFields=winname.
			for (int i = 1; i <= hostCount; i++) {
				final WindowsHost host = (WindowsHost)hostsForInstalling.get(i - 1);
				String winsName = host.getWINSName();
				// Names are encoded to UTF-8 to match the Encoding key, and a null name stays
				// null.
				winsName = (winsName != null) ? UnicodeUtils.encodeToUtf8(winsName) : null;
				installRequest.setString("hosts", "Host" + i, winsName);
			}
			installRequest.write();
		} catch (final FileNotFoundException e) {
			errorMessage = ResourceUtils.getResourceString("CannotStartInstallationWriteError", new Object[] { e });
			fspmc.getMessageManager().addMessage(
					new MessageGroup(ResourceUtils.getResourceString("ErrorMessageQueue"), ResourceUtils
							.getDefaultResourceString("ErrorMessageQueue"), "Push_installation"),
					new Message(Message.Severity.ERROR, errorMessage, ResourceUtils.getDefaultResourceString("CannotStartInstallationWriteError",
							new Object[] { e })));
		} catch (final IOException e) {
			errorMessage = ResourceUtils.getResourceString("CannotStartInstallationWriteError", new Object[] { e });
			fspmc.getMessageManager().addMessage(
					new MessageGroup(ResourceUtils.getResourceString("ErrorMessageQueue"), ResourceUtils
							.getDefaultResourceString("ErrorMessageQueue"), "Push_installation"),
					new Message(Message.Severity.ERROR, errorMessage, ResourceUtils.getDefaultResourceString("CannotStartInstallationWriteError",
							new Object[] { e })));
		}
		return errorMessage;
	}

	/**
	 * Deletes the progress and report files from an earlier run so the polling loop cannot read
	 * stale data, then starts the installer with the request file path. Returns null after showing
	 * an error if the process cannot be started.
	 */
	Process installing(final String username, final String password) {
		Process proc = null;

		final Runtime runproc = Runtime.getRuntime();
		try {
			progressFile.delete();
			reportFile.delete();
			if (username != null && password != null) {
				// Credentials are added only when both are non-null. They go into the second array
				// element after the quoted request path.
				proc = runproc.exec(new String[] {
						'"' + FSII.fsiinstFilePath.getAbsolutePath() + '"',
						'"' + new File(FSII.fsaTempPath, "fsii_install.txt").getAbsolutePath() + '"' + " -ACCOUNT " + username + " -PASSWORD " + '"'
								+ password + '"', });
			} else {
				proc = runproc.exec(new String[] {
						'"' + FSII.fsiinstFilePath.getAbsolutePath() + '"',
						'"' + new File(FSII.fsaTempPath, "fsii_install.txt").getAbsolutePath() + '"' });
			}
		} catch (final IOException e) {
			fspmc.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("cannotStartProcess", new Object[] { e }));
		}
		return proc;
	}

	void dispose() {
		hostObject = null;
	}

	/**
	 * Carries a default text and a localized text. installFsma reports the localized one through
	 * getLocalizedMessage.
	 */
	private final static class InterruptedInstallationException extends FException {
		private static final long serialVersionUID = 4302743647942818548L;

		InterruptedInstallationException(String message, String localizedMessage) {
			super(message, localizedMessage);
		}
	}

	/**
	 * All hosts share one status file, named after the first host's domain file name. An empty
	 * list writes nothing, and an IOException is only printed. For example, cancelling saves code
	 * 100 for each host.
	 */
	void setStateOperation(final List hosts, final int errorCode) {
		try {
			if (hosts.size() > 0) {
				final File fileName = new File(FSII.fsaTempPath, "fsii_status_" + ((WindowsHost)hosts.get(0)).getDomainFileName() + ".txt");

				for (int i = hosts.size(); --i >= 0;) {
					// The file is reopened and rewritten for each host, so each host's result is
					// written in turn.
					final IniFile file = new IniFile(fileName);
					final WindowsHost host = (WindowsHost)hosts.get(i);
					host.saveResult(file, errorCode, null);
					host.loadResult(file);
					file.write();
				}
			}
		} catch (final IOException ex) {
			ex.printStackTrace();
		}
	}

}
