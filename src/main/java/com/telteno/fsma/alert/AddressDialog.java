/*
 * Edits the list of alert addresses for each managed product, kept in one encoded string, or one
 * list shared by all products. editParams builds a table row per MIB, parses the incoming string
 * into those rows, restores the saved size and shows the dialog. ok() checks e-mail lists when
 * asked and encodes the rows back, and getParams returns the result. The shared checkbox, its text
 * field and the table all write the same ProductParam array, and edits call updateOkButton so OK
 * is enabled only while some non-blank list exists. The encoded form is oid:"list" pairs joined by
 * colons, or *:"list".
 */
package com.telteno.fsma.alert;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBCompany;
import DataFellows.TelteNo.mib.MIBProduct;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.table.FTableCellEditor;
import com.telteno.common.net.EmailAddressUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

final class AddressDialog
    extends AbstractPropertiesDialog
{
    /**
     * Session property keys under which dispose stores the dialog size and editParams reads it
     * back.
     */
    static final String ADDRESS_DIALOG_WIDTH_PROPERTY =
        "fsa.afte.addressDialog.width";
    static final String ADDRESS_DIALOG_HEIGHT_PROPERTY =
        "fsa.afte.addressDialog.height";

    /**
     * One table row: the product's display name, its oid built as company id, a dot and product
     * id, and its address list separated by commas or spaces.
     */
    private final static class ProductParam
    {
        String name = "";
        String oid = "";
        String parameters = "";
    }
    
    private static final ProductParam[] NO_PRODUCT_PARAMS = new ProductParam[0];

    private final FsaPrivateApi fsa;

    private boolean readOnlyMode = false;
    /**
     * Rows in MIB order, rebuilt by each editParams call and shared by the table model, the
     * shared-address logic and the encoding.
     */
    private ProductParam[] productsParameters = NO_PRODUCT_PARAMS;
    /**
     * Encoded string: it holds the input from parseParams until ok() re-encodes it, so after a
     * cancel getParams returns the string that was passed in.
     */
    private String parameters = "";
    /**
     * When true, addresses are checked on OK and typing is limited to e-mail address characters.
     */
    private boolean emailAddresses;

    private final AddressTableModel tableModel = new AddressTableModel();
    private final FTable addressTable =
        new FTable(tableModel, null, null, "addresses");
    private final TableCellValueEditor tableCellValueEditor = 
        new TableCellValueEditor();

    private final FCheckBox allProductsCheckBox =
        new FCheckBox(ResourceUtils.getResourceString("useSameAddressCheckBox"),
                      null, false, false, "useSameAddress");
    private final FTextField allProductsTextField =
        new FTextField(null, null, 0, "addresses");
    private final ParametersDocument allProductsDocument =
        new ParametersDocument();

    
    /**
     * Lays out the shared checkbox and field on the first row and the address table below,
     * spanning both columns. In read-only mode the checkbox and show listeners are not installed
     * and the address column can't be edited.
     */
    AddressDialog(final FsaPrivateApi fsa, boolean readOnlyMode)
    {
        super("alertForwarding.addressDialog", 
              fsa.getGuiManager().getMainWindow(),
              ResourceUtils.getResourceString("title"));
        this.fsa = fsa;
        this.readOnlyMode = readOnlyMode;
        
        setResizable(true);

        allProductsCheckBox.setMnemonic(UiResourceUtils.
                getMnemonicFromResources("useSameAddressCheckBox.mnemonic"));

        addressTable.getSelectionModel().setSelectionMode(
            ListSelectionModel.SINGLE_SELECTION);

        // make values column editable and add input validator
        TableColumn col = addressTable.getColumnModel().getColumn(1);
        col.setCellEditor(tableCellValueEditor);

        final FScrollPane scrollPanel = new FScrollPane(addressTable);

        // content panel
        final FPanel content = new FPanel(new FGridBagLayout());
        content.add(allProductsCheckBox,
            FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        content.add(allProductsTextField,
            FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));
        content.add(scrollPanel,
            FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTH,
                FGridBagConstraints.Fill.GB_BOTH, 8, 0, 0, 0));
        insertContent(ResourceUtils.getResourceString("heading"),
                      content);

        allProductsCheckBox.setEnabled(!readOnlyMode);
        allProductsTextField.setEnabled(!readOnlyMode);

        // Every edit of the shared field, including setText calls, copies its text to all rows and
        // re-evaluates OK, so in shared mode the rows always equal the field.
        allProductsDocument.addUndoableEditListener(new UndoableEditListener()
        {
            public void undoableEditHappened(UndoableEditEvent e)
            {
                setSomeAddressForAllProducts(
                    allProductsTextField.getText());
                updateOkButton();
            }
        });

        setReadOnly(readOnlyMode);
        if (!readOnlyMode)
        {
            // Toggling first commits any open cell edit so the typed value reaches its row. It
            // then merges all rows' addresses into one sorted list and puts it in the field, which
            // writes it back to every row. Unchecking therefore leaves that merged list in every
            // row.
            allProductsCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) 
                {
                    if (addressTable.isEditing())
                    {
                        tableCellValueEditor.stopCellEditing();
                    }
                    allProductsTextField.setText(
                            setSomeAddressForAllProducts(null));
                    final boolean allProductsTextFieldVisible =
                        allProductsCheckBox.isSelected();
                    allProductsTextField.setVisible(allProductsTextFieldVisible);
                    UiUtils.revalidateAndRepaint(getRootPane());
                    if (allProductsTextFieldVisible)
                    {
                        allProductsTextField.requestFocus();
                    }
                    else
                    {
                        addressTable.requestFocus();
                    }
                    updateOkButton();
                }
            });
            // On each show, fits column 1, selects the first row and focuses the field or the
            // table according to shared mode.
            addComponentListener(new ComponentAdapter() {
                public void componentShown(final ComponentEvent e) {
                    addressTable.sizeColumnsToFit(1);
                    addressTable.getSelectionModel().
                        setSelectionInterval(0, 0);                    
                    if (allProductsCheckBox.isSelected())
                    {
                        allProductsTextField.requestFocus();
                    }
                    else
                    {
                        addressTable.requestFocus();
                    }
                }
            });
        }
        allProductsTextField.setDocument(allProductsDocument);
        UiUtils.disableInputMethod(allProductsTextField);
    }
    
    /**
     * Rows must exist before parseParams, since parsing matches oids against them. The size comes
     * from the session properties saved by dispose. Returns isOk() after show() returns.
     */
    boolean editParams(final String parameters,
                       final boolean emailAddresses)
    {
        createProductParams();
        parseParams(parameters);
        this.emailAddresses = emailAddresses;
        final int widthDialog =
            fsa.getSessionManager().getIntProperty(ADDRESS_DIALOG_WIDTH_PROPERTY);
        final int heightDialog =
            fsa.getSessionManager().getIntProperty(ADDRESS_DIALOG_HEIGHT_PROPERTY);
        setSize(widthDialog, heightDialog);
        updateOkButton();
        show();
        return isOk();
    }
    
    /**
     * One row per MIB, in the order the MIB manager returns them; for example, company id 7 and
     * product id 3 give oid "7.3". Parameters start empty.
     */
    private void createProductParams()
    {
        final List<ProductParam> productsParametersList
            = new ArrayList<ProductParam>(4);
        final List mibs = fsa.getMibManager().getMibs();
        final int mibCount = mibs.size();
        for (int i = 0; i < mibCount; ++i)
        {
            final MIBCompany companyMib =
                ((MIB)mibs.get(i)).getCompany();
            final MIBProduct mibProduct = companyMib.getProduct();
            final ProductParam pp = new ProductParam();
            pp.name = mibProduct.getName();
            pp.oid = Long.toString(companyMib.getId()) +
                '.' + mibProduct.getId();
            productsParametersList.add(pp);
        }
        productsParameters = new ProductParam[productsParametersList.size()];
        productsParametersList.toArray(productsParameters);
    }

    /**
     * An invalid e-mail list leaves the dialog open with its rows untouched; only a valid state is
     * encoded before super.ok().
     */
    protected void ok()
    {
        if (addressTable.isEditing())
        {  // may happen if user starts editing and clicks ok-button
            tableCellValueEditor.stopCellEditing();
        }
        if (emailAddresses &&
            !checkEmailAddresses())
        {
            return;  // invalid e-mail address
        }
        encodeParams();
        super.ok();
    }

    /**
     * Splits each row on commas and spaces and validates every token. The first invalid one found,
     * scanning rows from last to first, is shown in an error message and ends the check. Empty
     * rows pass.
     */
    private boolean checkEmailAddresses()
    {
        for (int i = productsParameters.length; --i >= 0; )
        {
            final ProductParam productsParameter = productsParameters[i];
            final String productParameters =
                productsParameter.parameters.trim();
            final StringTokenizer tokenizer =
                new StringTokenizer(productParameters, ", ");
            while (tokenizer.hasMoreTokens())
            {
                final String address = tokenizer.nextToken();
                if (!EmailAddressUtils.isValidEmailAddress(address))
                {
                    fsa.getGuiManager().showErrorMessage(
                        ResourceUtils.getResourceString(
                            "invalidEmailAddressList",
                            new Object[] { address }));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Open cell edits are discarded, not committed, and the size is saved for the next editParams.
     * Clearing the shared field also blanks every row through its edit listener, but leaves the
     * encoded parameters string unchanged.
     */
    public void dispose()
    {
        if (addressTable.isEditing())
        {
            tableCellValueEditor.cancelCellEditing();
        }
        final Dimension size = getSize();
        fsa.getSessionManager().setIntProperty(ADDRESS_DIALOG_WIDTH_PROPERTY,
                                               size.width);
        fsa.getSessionManager().setIntProperty(ADDRESS_DIALOG_HEIGHT_PROPERTY,
                                               size.height);
        allProductsTextField.setText("");
        super.dispose();
    }

    /**
     * Resets all rows, then reads colon-separated tokens in pairs of oid and quoted list; a
     * trailing oid without a list gets an empty one. Values of two characters or fewer become
     * empty, and longer ones lose their first and last character, the quotes. Example: 7.3:"a,
     * b":7.4:"c" gives row 7.3 "a, b" and row 7.4 "c". A null, empty or one-character string turns
     * shared mode off.
     */
    private void parseParams(final String params)
    {
        parameters = params;
        for (int i = productsParameters.length; --i >= 0; )
        {
            productsParameters[i].parameters = "";
        }
        if (params == null || params.trim().length() <= 1)
        {
            allProductsCheckBox.setSelected(false);
            allProductsTextField.setVisible(false);
        }
        else
        {
            final StringTokenizer st = new StringTokenizer(params, ":");
            while (st.hasMoreTokens())
            {
                final String oid = st.nextToken();
                String address = "";
                if (st.hasMoreTokens())
                {
                    address = st.nextToken();
                }
                if (address.length() > 2)
                {
                    address = address.substring(1, address.length() - 1);
                }
                else
                {
                    address = "";
                }
                if (oid.equals("*"))
                {   // set the same address to all products
                    allProductsCheckBox.setSelected(true);
                    int allIndex = productsParameters.length;
                    while (--allIndex >= 0)
                    {
                        productsParameters[allIndex].parameters = address;
                    }
                    allProductsTextField.setText(address);
                    allProductsTextField.setVisible(true);
                }
                else
                {   // set the address to the right product
                    // Each pair sets the checkbox and field visibility, so the last pair decides
                    // the mode: a product pair after a * pair turns shared mode off while the rows
                    // keep their values.
                    allProductsTextField.setVisible(false);
                    allProductsCheckBox.setSelected(false);
                    int productIndex = productsParameters.length;
                    while (--productIndex >= 0)
                    {
                        // Oids are compared trimmed; a pair with no matching row is ignored, and a
                        // repeated oid keeps the last value.
                        if (productsParameters[productIndex].oid.trim().
                            equals(oid.trim()))
                        {
                            productsParameters[productIndex].parameters = address;
                        }
                    }
                }                
            }
        }
    }
    
    /**
     * Builds pairs from the last row backward, prepending each one, so the output follows row
     * order; rows with blank lists are skipped. Example: rows 7.3 "a" and 7.4 "b" give 7.4:"b":
     * and then 7.3:"a":7.4:"b":, before the trailing colon is cut. If all rows are blank, the
     * result is an empty string.
     */
    private void encodeParams()
    {
        parameters = "";
        if (!allProductsCheckBox.isSelected())
        {
            int i = productsParameters.length;
            while (--i >= 0)
            {
                final ProductParam productsParameter =
                    productsParameters[i];
                if (productsParameter.parameters.trim().length() != 0)
                {
                    parameters = productsParameter.oid +
                        ':' + "\"" + 
                        productsParameter.parameters.trim() + 
                        '\"' + ':' + parameters;
                }
            }
            // Removes the colon that ends the built pair list.
            if (parameters.length() > 1)
            {
                parameters = parameters.substring(0, parameters.length() - 1);
            }
        }
        else
        {
            // In shared mode every row holds the same list, so row 0 stands for all rows. With no
            // rows, the shared field holds the list.
            parameters = (productsParameters.length > 0)
                ? productsParameters[0].parameters
                : allProductsTextField.getText();
            // A blank shared list encodes as an empty string rather than as *:"".
            if (parameters.trim().length() != 0)
            {
                parameters = "*" + ":\"" + parameters + '"';
            }
        }
    }
    
    public String getParams()
    {
        return parameters;
    }

    /**
     * With a non-null address, writes it to every row. With null, it first merges all rows'
     * tokens, split on commas and spaces, into a sorted set without duplicates and joins them with
     * ", ". For example, rows "b, a" and "a" give "a, b", and all-blank rows give "". The selected
     * row is restored after the full table refresh. Returns the value written.
     */
    private String setSomeAddressForAllProducts(String address)
    {
        final int selectedRow = addressTable.getSelectedRow();

        if (address == null)
        {   // no address given -> collect all non-empty, unique addresses
            // of the products into one list
            final Set<String> addressSet = new TreeSet<String>();
            int i = productsParameters.length;
            while (--i >= 0)
            {
                String parameters = productsParameters[i].parameters.trim();
                if (parameters.length() > 0)
                {
                    final StringTokenizer st =
                        new StringTokenizer(parameters, ", ");
                    while(st.hasMoreTokens())
                    {
                        addressSet.add(st.nextToken().trim());
                    }
                }
            }
            int addressCount = addressSet.size();
            if (addressCount > 0)
            {
                String[] addressesArray = new String[addressCount];
                addressesArray = addressSet.toArray(addressesArray);
                StringBuilder summaryAddresses =
                    new StringBuilder(addressesArray[0]);
                for (int addressIndex = 1;
                     addressIndex < addressesArray.length;
                     ++addressIndex)
                {
                    summaryAddresses.append(", ");
                    summaryAddresses.append(addressesArray[addressIndex]);
                }
                address = summaryAddresses.toString();
            }
            else
            {
                address = "";
            }
        }
        int i = productsParameters.length;
        while (--i >= 0)
        {
            productsParameters[i].parameters = address;
        }
        tableModel.fireTableDataChanged();
        addressTable.getSelectionModel().setSelectionInterval(
            selectedRow, selectedRow);
        return address;
    }

    /**
     * In shared mode OK needs a non-blank field. Otherwise a non-blank value in the open cell
     * editor counts, and so does any non-blank row other than the one being edited, whose stored
     * value is stale until editing stops.
     */
    private void updateOkButton()
    {
        boolean enabled = false;
        if (allProductsCheckBox.isSelected())
        {
            enabled = allProductsTextField.getText().trim().length() > 0;
        }
        else
        {
            final boolean editing = addressTable.isEditing();
            final int editingRow = addressTable.getEditingRow();
            enabled = editing &&
                addressTable.getCellEditor().getCellEditorValue().
                        toString().trim().length() > 0;
            if (!enabled)
            {
                for (int i = productsParameters.length; --i >= 0; )
                {
                    if (productsParameters[i].parameters.trim().length() > 0 &&
                        (!editing || i != editingRow))
                    {
                        enabled = true;
                        break;
                    }
                }
            }
        }
        getOkButton().setEnabled(enabled);
    }

    /**
     * Two columns over productsParameters: the product name, which can't be edited, and the
     * address list, editable only outside read-only and shared modes. setValueAt stores null as an
     * empty string.
     */
    private final class AddressTableModel
        extends AbstractTableModel
    {
        public String getColumnName(final int column)
        {
            if (column == 0)
            {
                return ResourceUtils.getResourceString("productColumnName");
            }
            else
            {
                return ResourceUtils.getResourceString("addressColumnName");
            }
        }

        public int getColumnCount()
        {
            return 2;
        }

        public int getRowCount()
        {
            return productsParameters.length;
        }

        public Object getValueAt(int rowIndex, int colIndex)
        {
            if (colIndex == 0)
            {
                return productsParameters[rowIndex].name;
            }
            else
            {
                return productsParameters[rowIndex].parameters;
            }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return !readOnlyMode && columnIndex == 1 &&
                !allProductsCheckBox.isSelected();
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
        {
            productsParameters[rowIndex].parameters =
                (aValue == null)? "" : aValue.toString();
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    /**
     * Filters typed characters for both the shared field and the cell editor. Space and comma
     * always pass as list separators. Colon and double quote are refused because they delimit the
     * encoded string. In e-mail mode, other characters must also be valid e-mail address
     * characters.
     */
    private final class ParametersDocument
        extends FPlainDocument 
    {
        public boolean isAllowed(final char ch)
        {
            return (ch == ' ' || ch == ',' || (super.isAllowed(ch) && 
                ch != ':' && ch != '"' &&
                (!emailAddresses ||
                 EmailAddressUtils.isValidEmailAddressChar(ch))));
        }
    }

    // a cell value editor for addressTable
    private class TableCellValueEditor
        extends FTableCellEditor
    {
        /**
         * Gives the editor's text field its own ParametersDocument, whose changes re-evaluate OK
         * on every keystroke.
         */
        TableCellValueEditor()
        {
            super(new FTextField());

            final ParametersDocument document = new ParametersDocument();

            document.addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) 
                {
                    updateOkButton();
                }
                
                public void removeUpdate(DocumentEvent e) 
                {
                    updateOkButton();
                }
                
                public void changedUpdate(DocumentEvent e) 
                {
                    updateOkButton();
                }
            });

            ((FTextField) delegate).setDocument(document);
            UiUtils.disableInputMethod((FTextField) delegate);
        }

        /**
         * A key starts editing only when its character passes the same filter as the shared field,
         * or when it is Delete or Backspace.
         */
        protected boolean isCellEditable(KeyEvent event) {
            return (super.isCellEditable(event)
                    && (allProductsDocument.isAllowed(event.getKeyChar())
                            || event.getKeyCode() == KeyEvent.VK_DELETE
                            || event.getKeyCode() == KeyEvent.VK_BACK_SPACE));
        }
        
        /**
         * OK is re-evaluated after the superclass ends editing, because updateOkButton depends on
         * whether a cell is being edited.
         */
        public boolean stopCellEditing()
        {
            final boolean result = super.stopCellEditing();
            updateOkButton();
            return result;
        }

        public void cancelCellEditing()
        {
            super.cancelCellEditing();
            updateOkButton();
        }
    }

}
