/*
 * Shows two tables for the selected domain: installed products with per-version and total counts
 * plus action links, and the policy-based installation operations with their status. start fills
 * the product counts and the set of applicable actions, then hands over to the base editor.
 * initTableModel refreshes the status maps and operation ids before the base model is built.
 * Afterwards start drops rows whose operations have no status and sizes the operations table.
 * Action links and the install and uninstall buttons all lead to addOperation, which picks and
 * configures a package and registers the operation; status links open the status tool window.
 */
package com.telteno.fspmc.ui.installation.editor;

import DataFellows.TelteNo.mib.MIBLeaf;

import com.telteno.common.awt.FTable;
import com.telteno.common.awt.HyperlinkActivationListener;
import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.awt.table.item.ItemRenderingCustomizer;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.lang.ClassUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.util.version.FscVersion;
import com.telteno.fsa.NewerPmcRequiredException;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.FspmcGUIManager;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.policy.MibColumnRowProperty;
import com.telteno.fspmc.ui.editor.policy.PolicyTableEditorComponent;
import com.telteno.fspmc.ui.editor.policy.TableEditor;
import com.telteno.fspmc.ui.installation.InstallationPackageAction;
import com.telteno.fspmc.ui.installation.config.InstallationPackageConfigurator;
import com.telteno.fspmc.ui.installation.packages.InstallationPackageChooser;
import com.telteno.fspmc.ui.installation.status.OperationStatusDialog;
import com.telteno.fspmc.ui.toolwindows.ToolWindowManager;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.domain.DomainTreeUtils;
import com.telteno.fspms.api.domain.Host;
import com.telteno.fspms.api.installation.HostOperationStatus;
import com.telteno.fspms.api.installation.InstallationOperationType;
import com.telteno.fspms.api.installation.InstallationPackage;
import com.telteno.fspms.api.installation.InstallationPackageConfig;
import com.telteno.fspms.api.installation.InstallationPackageNotFoundException;
import com.telteno.fspms.api.installation.InstallationPackages;
import com.telteno.fspms.api.installation.OperationStatusSummary;
import com.telteno.fspms.api.installation.PolicyBasedInstallations;
import com.telteno.fspms.api.installation.Product;
import com.telteno.fspms.api.installation.ProductStatistics;
import com.telteno.fspms.api.installation.ProductVersion;
import com.telteno.fspms.api.installation.UpgradeConstraint;
import com.telteno.fspms.api.installation.VersionDefinition;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InstallationOperationsEditor extends TableEditor implements OperationStatusSource
{

	/*
	 * Blank header used by the action columns after the first one
	 */
	private static final String ACTION_COLUMN_NAME = "         ";
	
	/**
	 * Used only to log an operation id that cannot be parsed in initOperationIds.
	 */
	private final Logger logger = LoggerFactory.getLogger(ClassUtils.thisClass());

	private ProductStatistics productStatistics;

	private FspmcGUIManager guiManager;

	private PolicyBasedInstallations installations;

	private InstallationPackages installationPackages;

	private InstallationPackageConfigurator configurator;

	private ToolWindowManager toolWindowManager;

	/**
	 * Keyed by operation id; holds a summary for every operation known for the domain, and
	 * removeRowsForDeletedOperations uses it as the list of operations that still exist.
	 */
	private Map<Long, OperationStatusSummary> statusSummary;

	/**
	 * Filled only when the domain is a Host and set to null for any other domain, so it is
	 * meaningful only alongside HostOperationStatusRowProperty.
	 */
	private Map<Long, HostOperationStatus> operationIdToStatusMap;

	/*
	 * Operation ids in the order of the policy table rows
	 */
	private final List<Long> operationIds = new ArrayList<Long>();
	
	public InstallationOperationsEditor()
	{
	}

	/**
	 * The collaborators arrive through these injected setters and nothing checks them, so each
	 * must be set before initComponent or start uses it.
	 */
	@Inject
	public void setProductStatistics(ProductStatistics productStatistics)
	{
		this.productStatistics = productStatistics;
	}

	@Inject
	public void setGuiManager(FspmcGUIManager guiManager)
	{
		this.guiManager = guiManager;
	}

	@Inject
	public void setPolicyBasedInstallations(PolicyBasedInstallations installations)
	{
		this.installations = installations;
	}
	
	@Inject
	public void setInstallationPackages(InstallationPackages installationPackages)
	{
		this.installationPackages = installationPackages;
	}

	@Inject
	public void setInstallationPackageConfigurator(InstallationPackageConfigurator configurator)
	{
		this.configurator = configurator;
	}
	
	@Inject
	public void setToolWindowManager(ToolWindowManager toolWindowManager)
	{
		this.toolWindowManager = toolWindowManager;
	}

	public Map<Long, OperationStatusSummary> getStatusSummary()
	{
		return statusSummary;
	}

	/**
	 * Precondition: the current domain is a Host, otherwise the map is null; returns null for an
	 * id with no recorded status.
	 */
	public HostOperationStatus getStatusOnHost(long operationId)
	{
		return operationIdToStatusMap.get(LongUtils.asLong(operationId));
	}

	public Domain getSelectedDomain()
	{
		return getEditingSession().getDomain();
	}

	/**
	 * Builds the installed-products columns in model order: product 0, version 1, count 2, then
	 * hotfix 3, upgrade 4, repair 5 and uninstall 6. The column numbers in
	 * createItemRenderingCustomizer depend on this order.
	 */
	protected PolicyTableEditorComponent createComponent()
	{
		List<? extends ItemProperty<ProductVersion>> productInfoProperties = Arrays.asList(
				new AbstractItemProperty<ProductVersion>(ResourceUtils.getResourceString("product"), "product")
				{

					public Object getValue(ProductVersion productVersion)
					{
						return productVersion.getProduct();
					}

					@Override
					public String getVisualValueRepresentation(ProductVersion productVersion)
					{
						return productVersion.getProduct().getName();
					}

				},
				new AbstractItemProperty<ProductVersion>(ResourceUtils.getResourceString("version"), "version")
				{

					public Object getValue(ProductVersion productVersion)
					{
						return productVersion.getVersion();
					}

					@Override
					public String getVisualValueRepresentation(ProductVersion productVersion)
					{
						// null version marks the total install count row of
						// this product
						if (productVersion.getVersion() == null) { return ResourceUtils.getResourceString("total"); }
						return super.getVisualValueRepresentation(productVersion);
					}

				},
				new AbstractItemProperty<ProductVersion>(ResourceUtils.getResourceString("count"), "count")
				{

					public Object getValue(ProductVersion productVersion)
					{
						// Reads the count straight from installedProductsSummary, which
						// fillInstalledProductsTable fills before the table is filled.
						return installedProductsSummary.get(productVersion);
					}
				});
		
		List<? extends ItemProperty<ProductVersion>> actionProperties = Arrays.asList(
				new AbstractItemProperty<ProductVersion>(ResourceUtils.getResourceString("actions"),
						InstallationOperationType.HOTFIX.name())
				{

					// Shows the link label only when the exact action, built anew here, is in
					// availableActions, so matching relies on InstallationPackageAction equality
					// rather than identity; the total row never gets one.
					public Object getValue(ProductVersion productVersion)
					{
						if((productVersion.getVersion() != null) && (availableActions.contains(new InstallationPackageAction(InstallationOperationType.HOTFIX, productVersion))))
						{
							return ResourceUtils.getResourceString("installHotfix");
						}
						else
						{
							return null;
						}
					}
				},

				new AbstractItemProperty<ProductVersion>(ACTION_COLUMN_NAME,
						InstallationOperationType.UPGRADE.name())
				{

					public Object getValue(ProductVersion productVersion)
					{
						if((productVersion.getVersion() != null) && (availableActions.contains(new InstallationPackageAction(InstallationOperationType.UPGRADE, productVersion))))
						{
							return ResourceUtils.getResourceString("upgrade");
						}
						else
						{
							return null;
						}
					}
				},

				new AbstractItemProperty<ProductVersion>(ACTION_COLUMN_NAME,
						InstallationOperationType.REPAIR.name())
				{

					public Object getValue(ProductVersion productVersion)
					{
						if((productVersion.getVersion() != null) && (availableActions.contains(new InstallationPackageAction(InstallationOperationType.REPAIR, productVersion))))
						{
							return ResourceUtils.getResourceString("repair");
						}
						else
						{
							return null;
						}
					}
				},

				new AbstractItemProperty<ProductVersion>(ACTION_COLUMN_NAME,
						InstallationOperationType.UNINSTALL.name())
				{

					public Object getValue(ProductVersion productVersion)
					{
						if((productVersion.getVersion() != null) && (availableActions.contains(new InstallationPackageAction(InstallationOperationType.UNINSTALL, productVersion))))
						{
							return ResourceUtils.getResourceString("uninstall");
						}
						else
						{
							return null;
						}
					}
				});
		
		// In read-only mode only the three info columns exist, so no action column, and no action
		// link, is ever shown.
		final List<ItemProperty<ProductVersion>> tableProperties = new ArrayList<ItemProperty<ProductVersion>>(productInfoProperties);
		if(!fspmc.getSessionManager().isReadOnlyMode())
		{
			tableProperties.addAll(actionProperties);	
		}
				
		return new InstallationOperationsEditorComponent(tableProperties, fspmc.getSessionManager());
	}

	protected void initComponent()
	{
		super.initComponent();

		// Columns can be reordered, which is why both rendering customizers convert view column
		// indexes to model indexes before choosing a link.
		getTableComponent().getTableHeader().setReorderingAllowed(true);

		// Each row is made 6 pixels taller than the default height.
		getTableComponent().setRowHeight(getTableComponent().getRowHeight() + 6);
		getTableComponent().setSortingEnabled(true);

		getPolicyTableEditorComponent().getInstallButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Without a product version the install action is not tied to an installed row.
				addOperation(InstallationPackageAction.INSTALL_TO_ALL);
			}
		});
		getPolicyTableEditorComponent().getUninstallButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addOperation(new InstallationPackageAction(InstallationOperationType.UNINSTALL));
			}
		});
		getTableComponent().addHyperlinkActivationListener(new HyperlinkActivationListener()
		{
			public void hyperlinkActivated(URI uri, Point location)
			{
				// The URI here is the status link built by createTableObjectRenderingCustomizer,
				// passed unchanged to the status tool window.
				toolWindowManager.showToolWindow(OperationStatusDialog.class, uri, location);
			}
		});
		
		getInstalledProductsTable().setTableObjectRenderingCustomizer(createItemRenderingCustomizer());
		getInstalledProductsTable().addHyperlinkActivationListener(createHyperlinkActivationListener());
	}
	
	private ItemRenderingCustomizer<ProductVersion> createItemRenderingCustomizer()
	{
		return new ItemRenderingCustomizer<ProductVersion>()
		{

			// Maps a model column to its action type; columns 0 to 2 and any other index get no
			// link. For example, an upgrade cell dragged to view column 2 still converts to model
			// column 4.
			public URI getObjectUri(Object obj, int row, int column)
			{
				URI result = null;
				
				int modelColumnId = getInstalledProductsTable().convertColumnIndexToModel(column);
				switch (modelColumnId)
				{
				case 3:
					result = createProductActionUri(InstallationOperationType.HOTFIX, row);
					break;
					
				case 4:
					result = createProductActionUri(InstallationOperationType.UPGRADE, row);
					break;

				case 5:
					result = createProductActionUri(InstallationOperationType.REPAIR, row);
					break;

				case 6:
					result = createProductActionUri(InstallationOperationType.UNINSTALL, row);
					break;

				default:
					break;
				}
				
				return result;
			}
		};
	}
	
	/**
	 * Returns null when the action does not apply to that row, so the cell has no link. Otherwise
	 * the URI uses the action's enum name as its scheme-specific part and the row as its fragment:
	 * upgrade on row 4 gives action:UPGRADE#4.
	 */
	private URI createProductActionUri(InstallationOperationType type, int row)
	{
		try
		{
			ProductVersion productVersion = getInstalledProductVersion(row);
			if(!availableActions.contains(new InstallationPackageAction(type, productVersion)))
			{
				return null;
			}
			return new URI("action", type.name(), Integer.toString(row));
		}
		catch (URISyntaxException e)
		{
			// Wrapped unchecked because a scheme, an enum name and a number should always form a
			// valid URI.
			throw new RuntimeException(e);
		}
	}
	
	private HyperlinkActivationListener createHyperlinkActivationListener()
	{
		return new HyperlinkActivationListener()
		{

			public void hyperlinkActivated(URI uri, Point location)
			{
				// Decodes the URI from createProductActionUri: for action:UPGRADE#4, valueOf gets
				// UPGRADE and the fragment gives row 4. Other schemes are ignored.
				if ("action".equals(uri.getScheme()))
				{
					InstallationOperationType operationType = InstallationOperationType
							.valueOf(uri.getRawSchemeSpecificPart());
					int row = Integer.parseInt(uri.getFragment());
					ProductVersion productVersion = getInstalledProductVersion(row);
					addOperation(new InstallationPackageAction(operationType, productVersion));
				}
			}
		};
	}
	
	public InstallationOperationsEditorComponent getPolicyTableEditorComponent() {
		return (InstallationOperationsEditorComponent)super.getPolicyTableEditorComponent();
	}
	
	private ItemsTable<ProductVersion> getInstalledProductsTable()
	{
		return getPolicyTableEditorComponent().getInstalledProductsTable();
	}

	private ProductVersion getInstalledProductVersion(int row)
	{
		// The row index goes straight to the model's getItem without any view-to-model conversion.
		return getInstalledProductsTable().getModel().getItem(row);
	}

	protected ItemRenderingCustomizer<PolicyTableRow> createTableObjectRenderingCustomizer()
	{
		return new ItemRenderingCustomizer<PolicyTableRow>()
		{

			public URI getObjectUri(Object obj, int rowIndex, int columnIndex)
			{
				try
				{
					// Only model column 2 links, which createItemProperties fills with the host or
					// summary status property.
					if (getTableComponent().convertColumnIndexToModel(columnIndex) != 2)
					{
						return null;
					}

					PolicyTableRow row = getModel().getItem(rowIndex);
					// The first value of the row is taken as the operation id. For id 42 the URI
					// is policy-based-installation-operation-status:42, which the listener in
					// initComponent opens.
					String operationIdStr = row.getValues().get(0);

					return new URI("policy-based-installation-operation-status", operationIdStr, null);
				}
				catch (URISyntaxException e)
				{
					throw new RuntimeException(e);
				}
			}
		};
	}

	public void start(EditingSession editingSession)
	{
		// Runs before the base start, so the product counts and availableActions are ready when
		// the tables are shown.
		fillInstalledProductsTable(editingSession.getDomain());
		super.start(editingSession);

		// Both steps follow the base start because they work on the rows it loaded and on
		// statusSummary.
		removeRowsForDeletedOperations();
		makeSureOperationsTableHasNoVerticalScrolling();
	}

	
	/**
	 * Holds the count for each installed version plus, for each product, a row with a null version
	 * carrying the total. The TreeMap keeps the keys in ProductVersion order, and that order is
	 * the table order.
	 */
	private final Map<ProductVersion, Integer> installedProductsSummary = new TreeMap<ProductVersion, Integer>();
	private final Set<InstallationPackageAction> availableActions = new HashSet<InstallationPackageAction>();
	
	private void fillInstalledProductsTable(Domain selectedDomain)
	{
		// Counts come from the selected domains without their descendants, while the actions come
		// from the editing session's domain.
		long[] selectedDomainIds = DomainTreeUtils.getDomainIdArray(guiManager.getSelectedDomainsWithoutDescendants());

		installedProductsSummary.clear();

		ItemsTable<ProductVersion> installedProductsTable = getInstalledProductsTable();
		if (selectedDomainIds.length > 0)
		{
			Map<Product, Map<VersionDefinition, Integer>> installedProducts = productStatistics.getInstalledProducts(false, selectedDomainIds);
			for (Map.Entry<Product, Map<VersionDefinition, Integer>> productEntry : installedProducts.entrySet())
			{
				Product product = productEntry.getKey();

				int totalInstallationCount = 0;
				Map<VersionDefinition, Integer> productVersionCounts = productEntry.getValue();
				for (Map.Entry<VersionDefinition, Integer> productVersionEntry : productVersionCounts.entrySet())
				{
					Integer versionInstallationCount = productVersionEntry.getValue();
					// Example: versions with counts 3 and 2 give a total row of 5 for that
					// product.
					totalInstallationCount += versionInstallationCount;

					installedProductsSummary.put(new ProductVersion(product, productVersionEntry.getKey().getVersion()),
							versionInstallationCount);
				}
				installedProductsSummary.put(new ProductVersion(product, null), IntegerUtils.asInteger(totalInstallationCount));
			}

			// With no domain selected, or nothing installed, the table is not refilled; it is
			// hidden and the no-products label is shown.
			if (!installedProductsSummary.isEmpty())
			{
				fillAvailableActions(selectedDomain);
				installedProductsTable.fill(installedProductsSummary.keySet());

				for (int i = 0; i < installedProductsTable.getModel().getColumnCount(); i++)
				{
					initColumnWidth(installedProductsTable, i);
				}

				// Once every column has its fixed width, the table's preferred size becomes its
				// minimum, so the layout cannot squeeze it.
				installedProductsTable.setMinimumSize(installedProductsTable.getPreferredSize());
			}
		}
		installedProductsTable.setVisible(!installedProductsSummary.isEmpty());
		getPolicyTableEditorComponent().getInstalledProductsTableHeader().setVisible(!installedProductsSummary.isEmpty());
		getPolicyTableEditorComponent().getNoProductsInstalledLabel().setVisible(installedProductsSummary.isEmpty());
	}
	
	
	/**
	 * Fixes the width by setting minimum, current and maximum to the same value. Widest data of 80
	 * pixels with a spacing of 1 gives 82, and the user cannot resize the column.
	 */
	private void initColumnWidth(FTable table, int columnIndex)
	{
		TableColumn column = table.getColumnModel().getColumn(columnIndex);
		int width = table.getMaxDataWidth(columnIndex) + table.getIntercellSpacing().width * 2;
		column.setMinWidth(width);
		column.setWidth(width);
		column.setMaxWidth(width);
	}
	
	/**
	 * Pairs every package with every installed version; the set removes duplicates when several
	 * packages yield the same action. With no session domain, no actions remain.
	 */
	private void fillAvailableActions(Domain selectedDomain)
	{
		availableActions.clear();
		if(selectedDomain == null)
			return;
		
		List<InstallationPackage> packages = installationPackages.getPackages();
		for (InstallationPackage installationPackage : packages)
		{
			for (ProductVersion productVersion : installedProductsSummary.keySet())
			{
				FscVersion installedProductVersion = productVersion.getVersion();
				// The total row has a null version and never receives actions.
				if(installedProductVersion == null)
					continue;
				
				// The product is compared by reference, so this holds only when both sides are the
				// same Product instance.
				if (installationPackage.getTargetProduct() == productVersion.getProduct())
				{
					if (installationPackage.isHotfix())
					{
						// Both hotfix bounds must be present and valid and are inclusive. For
						// example, a minimum of 2.0 and a maximum of 2.2 admit 2.0, 2.1 and 2.2. A
						// hotfix package never yields repair or uninstall.
						if (installationPackage.getHotfixDescription().getMinVersion() != null
								&& FscVersion.isValidFscVersion(installationPackage.getHotfixDescription().getMinVersion())
								&& installationPackage.getHotfixDescription().getMaxVersion() != null
								&& FscVersion.isValidFscVersion(installationPackage.getHotfixDescription().getMaxVersion())
								&& FscVersion.parseFscVersion(installationPackage.getHotfixDescription().getMinVersion()).compareTo(installedProductVersion) <= 0
								&& FscVersion.parseFscVersion(installationPackage.getHotfixDescription().getMaxVersion()).compareTo(installedProductVersion) >= 0)
							availableActions.add(new InstallationPackageAction(InstallationOperationType.HOTFIX,
									productVersion));
					}
					else
					if (installationPackage.getProductVersion().compareTo(installedProductVersion) == 0)
					{
						// Only a full package of exactly the installed version allows repair and
						// uninstall.
						availableActions.add(new InstallationPackageAction(InstallationOperationType.REPAIR,
								productVersion));
						availableActions.add(new InstallationPackageAction(InstallationOperationType.UNINSTALL,
								productVersion));
					}
				}

				// This check does not need the product match above; UpgradeConstraint decides the
				// upgrade by itself.
				if (UpgradeConstraint.canBeUpgraded(productVersion, installationPackage))
				{
					availableActions.add(new InstallationPackageAction(InstallationOperationType.UPGRADE,
							productVersion));
				}
			}
		}
	}
	 

	protected void initTableModel()
	{
		// Status maps and operation ids are refreshed before the base model is built. operationIds
		// is the same list handed to OperationOrderRowProperty, refilled in place rather than
		// replaced.
		loadOperationStatus();
		initOperationIds();
		super.initTableModel();
	}

	private void loadOperationStatus()
	{
		Domain domain = getDomain();
		// With no domain both status maps keep their previous values.
		if (domain != null)
		{
			long domainId = domain.getId();
			boolean noOperationsInPolicy = getPolicyTable().getRows().isEmpty();

			if (domain instanceof Host)
			{
				// An empty policy skips the server query and leaves an immutable empty map.
				operationIdToStatusMap = (noOperationsInPolicy) ? Collections.emptyMap() : installations
						.getAllOperationsStatusOnHost(domainId);
			}
			else
			{
				operationIdToStatusMap = null;
			}

			statusSummary = (noOperationsInPolicy) ? Collections.emptyMap() : installations
					.getOperationsStatusSummary(domainId);
		}
	}

	private void initOperationIds()
	{
		operationIds.clear();
		int columnsIndexes[] = getTableMibNode().getIndexColumns(getMibVersion());
		try
		{
			for(PolicyTableRow row : policyTable.getRows())
			{
				// Takes the first index column value of each row as the operation id, in row
				// order.
				String operationIdStr = row.getIndexValues(columnsIndexes).get(0);
				operationIds.add(LongUtils.asLong(LongUtils.parseLong(operationIdStr)));
			}
		}
		catch (FNumberFormatException e)
		{
			// A value that cannot be parsed stops the loop; the ids read so far stay in the list.
			logger.error("", e);
		}
	}
	
	private void removeRowsForDeletedOperations()
	{
		List<PolicyTableRow> rowsToRemove = new ArrayList<PolicyTableRow>();

		for (PolicyTableRow row : getModel().getItems())
		{
			// Long.parseLong throws on a value that is not a number, and a null statusSummary
			// would fail at containsKey.
			long operationId = Long.parseLong(row.getValues().get(0));
			if (!statusSummary.containsKey(LongUtils.asLong(operationId)))
			{
				rowsToRemove.add(row);
			}
		}

		if (!rowsToRemove.isEmpty())
		{
			// Only the display is refilled, with the surviving rows in their original order;
			// nothing is done when every operation still has a status.
			List<PolicyTableRow> newRows = new ArrayList<PolicyTableRow>(getModel().getItems());
			newRows.removeAll(rowsToRemove);
			getTableComponent().fill(newRows);
		}
	}

	private void makeSureOperationsTableHasNoVerticalScrolling()
	{
		ItemsTable<PolicyTableRow> table = getTableComponent();
		Dimension preferredSize = table.getPreferredSize();
		// Adds the horizontal scroll bar height plus 1, then halves the sum: a 200-pixel table
		// with a 15-pixel bar gives (200 + 15 + 1) / 2 = 108.
		preferredSize.height += getPolicyTableEditorComponent().getTableScrollPane().getHorizontalScrollBar()
				.getPreferredSize().height
				+ 1;
		preferredSize.height /= 2;
		table.setPreferredScrollableViewportSize(preferredSize);
		table.setMinimumSize(preferredSize);
	}

	protected List<ItemProperty<PolicyTableRow>> createItemProperties()
	{
		// Column 1 of the policy table holds the package name shown in the last column.
		MIBLeaf packageNameColumnNode = getTableMibNode().getColumnNode(1, getMibVersion());

		return Arrays.asList(
			new OperationOrderRowProperty(operationIds),
			new OperationDescriptionRowProperty(this, fspmc),
			getDomain() instanceof Host ? new HostOperationStatusRowProperty(this, fspmc
					.getMibManager()) : new OperationStatusSummaryRowProperty(this),
			new MibColumnRowProperty(this, packageNameColumnNode, ResourceUtils
					.getResourceString("packageName"), 1, false));
	}

	protected boolean isInplaceEditingAllowed()
	{
		return false;
	}

	private void addOperation(InstallationPackageAction action)
	{
		// The choice is read from isOk after show returns; a chooser left without confirming adds
		// nothing.
		InstallationPackageChooser chooser = new InstallationPackageChooser(fspmc, getComponent(), action);
		chooser.show();

		if (chooser.isOk())
		{
			InstallationPackage installationPackage = chooser.getSelectedPackage();
			try
			{
				InstallationPackageConfig config = configurator.configurePackage(installationPackage, true, false,
						null, action.getOperationType());
				// A null config from the configurator adds no operation.
				if (config != null)
				{
					// The operation is added for the editor's domain, together with the product
					// version the action targets, which is null for the install and uninstall
					// buttons.
					installations.addOperation(getDomainId(), config, action.getTargetProductVersion());
				}
			}
			catch (InstallationPackageNotFoundException e)
			{
				showCannotStartOperationMessage(installationPackage, ResourceUtils
						.getResourceString("packageNotFound"));
			}
			catch (NewerPmcRequiredException e)
			{
				showCannotStartOperationMessage(installationPackage, ResourceUtils.getResourceString(
						"newerPmcRequired", e));
			}
			catch (RuntimeException e)
			{
				showCannotStartOperationMessage(installationPackage, e);
			}
		}
	}

	/**
	 * The reason may be a localized string or an exception, and is passed as a format argument
	 * next to the package name.
	 */
	private void showCannotStartOperationMessage(InstallationPackage installationPackage, Object reason)
	{
		fspmc.getGuiManager().showErrorMessage(
				ResourceUtils.getResourceString("cannotStartOperation", installationPackage.getName(),
						reason));
	}
}
