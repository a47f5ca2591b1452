/*
 * A row widget that shows one card option's state and lets the user switch it on or off through
 * the status service. Both showEnabledOption and showDisabledOption clear the row and then draw
 * one of two layouts, chosen by whether the option needs a key. A key option gets an LED, an
 * Enable or Disable button and its key, which is fetched separately. Any other option gets a
 * single checkbox. A successful enable or disable call redraws the row by calling back into the
 * matching show method, so the row follows the server's answer.
 */
package com.briberia.xadmin.client.statusoption;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.gwtext.client.core.EventObject;
import com.gwtext.client.widgets.Button;
import com.gwtext.client.widgets.MessageBox;
import com.gwtext.client.widgets.event.ButtonListenerAdapter;
import com.gwtext.client.widgets.form.Checkbox;
import com.gwtext.client.widgets.form.event.CheckboxListenerAdapter;
import com.briberia.monako.sam.snapshot.SnapCard;
import com.briberia.monako.sam.snapshot.SnapOption;
import com.briberia.xadmin.client.XAdminMediator;
import com.briberia.xadmin.client.model.LookAndFeelTransferObject;

/**
 * Panel showing an option in the Status & Options page.
 *
 */
class OptionPanel extends HorizontalPanel {

    /**
     * card supplies the card URI and serial-number URI for the service calls, and option supplies
     * the option URI and whether a key is required.
     */
    private final SnapCard card;
    private final SnapOption option;

    public OptionPanel(final SnapCard card, final SnapOption option) {
        this.card = card;
        this.option = option;
        addStyleName("option-table");
    }

    /**
     * Called by the owning table for enabled options and again after a successful enable; clear()
     * first so a redraw replaces the row instead of appending to it.
     */
    void showEnabledOption() {
        clear();
        if (option.isKeyRequired()) {
            showEnabledKeyOption();
        } else {
            showEnabledNoKeyOption();
        }
    }

    /**
     * The green LED is added at once, but the button and key label are added only when
     * getOptionKey replies. On failure just a placeholder label appears and no Disable button is
     * shown.
     */
    private void showEnabledKeyOption() {
        final Image led = new Image(LookAndFeelTransferObject.LED_GREEN_IMAGE_NAME);
        add(led);
        XAdminMediator.getInstance().getStatusService().getOptionKey(card.getSerialNumber().getURI(), option.getURI(), new AsyncCallback<String>() {
            public void onSuccess(String key) {
                // A null key is not upper-cased and is concatenated as the text "null" in the
                // label.
                if (key != null) {
                    key = key.toUpperCase();
                }
                // Disabling a key option goes through a confirmation dialog, since enabling it
                // again needs the key to be typed.
                final Button disable = new Button("Disable...", new ButtonListenerAdapter() {
                    public void onClick(Button button, EventObject e) {
                        disableOptionConfirmation();
                    }
                });
                add(new HTML("&nbsp;"));
                add(disable);
                add(new HTML("&nbsp;"));
                add(new Label("(Key: " + key + ")"));
            }

            public void onFailure(Throwable caught) {
                add(new Label("(Key: ???????)"));
            }
        });
    }

    private void showEnabledNoKeyOption() {
        // Unchecking disables straight away with no confirmation; a check event with checked=true
        // is ignored here.
        final Checkbox checkbox = new Checkbox("", new CheckboxListenerAdapter() {
            @Override
            public void onCheck(Checkbox field, boolean checked) {
                if (!checked) {
                    disableOption();
                }
            }
        });
        // Even if setting the initial state fires onCheck, the listener ignores checked=true, so
        // no service call results.
        checkbox.setChecked(true);
        add(checkbox);
    }

    void showDisabledOption() {
        clear();
        if (option.isKeyRequired()) {
            showDisabledKeyOption();
        } else {
            showDisabledNoKeyOption();
        }
    }

    private void showDisabledKeyOption() {
        final Button enable = new Button("Enable...", new ButtonListenerAdapter() {
            public void onClick(Button button, EventObject e) {
                // The typed text is used only when the pressed button id matches MessageBox.OK
                // case-insensitively; any other button leaves the option disabled.
                MessageBox.prompt("Serial Number", "Please type the option key:", new MessageBox.PromptCallback() {
                    public void execute(String btnID, String text) {
                        if (MessageBox.OK.getID().equalsIgnoreCase(btnID)) {
                            enableOption(text);
                        }
                    }
                });
            }
        });
        add(new Image(LookAndFeelTransferObject.LED_RED_IMAGE_NAME));
        add(new HTML("&nbsp;"));
        add(enable);
    }

    private void showDisabledNoKeyOption() {
        final Checkbox checkbox = new Checkbox("", new CheckboxListenerAdapter() {
            @Override
            public void onCheck(Checkbox field, boolean checked) {
                if (checked) {
                    // Options without a key are enabled by sending the fixed key "0".
                    enableOption("0");
                }
            }
        });
        // Setting false on a disabled row can only fire onCheck with checked=false, which this
        // listener ignores.
        checkbox.setChecked(false);
        add(checkbox);
    }

    /**
     * The service replies with a String: non-null means the key was accepted and the row is
     * redrawn as enabled, null means it was rejected and the disabled view stays.
     */
    private void enableOption(String key) {
        XAdminMediator.getInstance().getStatusService().enableOption(card.getURI(), card.getSerialNumber().getURI(), option.getURI(), key, new AsyncCallback<String>() {
            public void onSuccess(String key) {
                if (key != null) {
                    showEnabledOption();
                } else {
                    MessageBox.alert("Invalid", "Invalid option key.");
                }
            }
            public void onFailure(Throwable e) {
                MessageBox.alert("Error", "An error occured while enabling option: " + e.getMessage());
            }
        });
    }
    
    private void disableOptionConfirmation() {
        MessageBox.confirm("Disable?", "Are you sure you want to disable the option? You will need to reenter the option key to enable it again.", new MessageBox.ConfirmCallback() {
            public void execute(String btnID) {
                // The confirm callback's button id is compared to "yes" case-insensitively; any
                // other answer does nothing.
                if ("yes".equalsIgnoreCase(btnID)) {
                    disableOption();    
                }
            }
        });
    }

    /**
     * Only a successful reply redraws the row as disabled; on failure an alert shows the message
     * and the widgets are left as they are.
     */
    private void disableOption() {
        XAdminMediator.getInstance().getStatusService().disableOption(card.getURI(), option.getURI(), new AsyncCallback<Void>() {
            public void onSuccess(Void result) {
                showDisabledOption();
            }
            public void onFailure(Throwable e) {
                MessageBox.alert("Error", "Could not disable option: " + e.getMessage());
            }
        });
    }

}
