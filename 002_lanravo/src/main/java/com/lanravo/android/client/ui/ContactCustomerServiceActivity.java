package com.lanravo.android.client.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanravo.NetworkTasks;
import com.lanravo.ServerResponse;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ContactCustomerServiceActivity extends LanravoBaseActivity {

    private Button cancelButton;
    private Button submitButton;
    private EditText descriptionField;
    private View faqButton;
    private View websiteButton;
    private Spinner typeSpinner;
    private int requestId;

    private String message;
    private int issueIndex;

    static {
        ContactCustomerServiceActivity.class.getName();
    }

    @Override
    public final void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_contact_customer_service"));

        // Get the intent if a contact type was specified
        String intentType = getIntent().getStringExtra("issue");
        // Zero is the fallback selection when no "issue" extra is given or none of the listed
        // types matches it.
        issueIndex = 0;
        if (intentType != null) {
            // Check what array type we should be using
            String arrayName = getCurrentUser() == null ? "lanravo_contact_types_anon" : "lanravo_contact_types";
            String[] types = getResources().getStringArray(getResourceResolver()
                    .getArrayId(arrayName));
            for (int i = 0; i < types.length; i++) {
                // Compare to see if it matches any of the types
                if (types[i].toLowerCase(Locale.US).equals(intentType.toLowerCase(Locale.US))) {
                    issueIndex = i;
                    break;
                }
            }
        }
        // Set the intent message if there was one
        message = getIntent().getStringExtra("message");

        // Views are looked up again after every setContentView because the old references belong
        // to the replaced layout.
        findViews();
        setupViews();
    }

    @Override
    public final void onConfigurationUpdated(Configuration newConfig) {
        super.onConfigurationUpdated(newConfig);
        // Set the content view
        setContentView(getResourceResolver().getLayoutId("lanravo_i10_activity_contact_customer_service"));
        // The text and selection are read from the views of the old layout before they are looked
        // up again, so the user's typing and chosen type survive a rotation.
        message = descriptionField.getText().toString();
        issueIndex = typeSpinner.getSelectedItemPosition();
        findViews();
        setupViews();
    }

    private void findViews() {
        cancelButton = (Button) findViewByName("lanravoCancelButton");
        submitButton = (Button) findViewByName("lanravoSubmitButton");
        descriptionField = (EditText) findViewByName("lanravoContactDescription");
        faqButton = findViewByName("lanravoHelpFAQs");
        websiteButton = findViewByName("lanravoHelpWebsite");
    }

    /**
     * The spinner is looked up here rather than in findViews, and its selection is applied
     * only after the adapter is set, since setSelection needs items to point at.
     */
    private void setupViews() {
        String arrayName = getCurrentUser() == null ? "lanravo_contact_types_anon" : "lanravo_contact_types";
        typeSpinner = (Spinner) findViewByName("lanravoContactTypes");
        TextItemAdapter adapter = new TextItemAdapter(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(getResourceResolver().getArrayId(arrayName)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);

        // Set the submit button click listener to send the form
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitContactForm(ContactCustomerServiceActivity.this);
            }
        });
        // Set the cancel button to just quit this activity
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Set the FAQ button behavior to open the forum
        faqButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.trackEvent(getResourceResolver(), ContactCustomerServiceActivity.this, "View FAQs", null);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://support.company.example/forums/help"));
                startActivity(intent);
            }
        });

        // Set the Website button to open the website
        websiteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Analytics.trackEvent(getResourceResolver(), ContactCustomerServiceActivity.this, "View Website", null);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/"));
                startActivity(intent);
            }
        });

        // The message may be null when no "message" extra was given.
        descriptionField.setText(message);
        typeSpinner.setSelection(issueIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Request code 800 is the one used by showSuccessDialog, so closing the success dialog
        // also closes this screen.
        case 800:
            finish();
            break;
        }
    }

    /**
     * Verify the contact form inputs and submit the form to the server
     */
    public static void submitContactForm(final ContactCustomerServiceActivity activity) {
        Analytics.trackEvent(activity.getResourceResolver(), activity, "Contact Customer Service Submit", null);
        boolean valid = true;
        // Check if the text field has a message from the user
        if (activity.descriptionField.getText() == null
                || activity.descriptionField.getText().toString().trim().length() == 0) {
            activity.descriptionField.setError(activity.getResources().getString(
                    activity.getResourceResolver().getStringId("lanravo_contact_validation_description")));
            valid = false;
        }
        if (valid) {
            if (!activity.getResourceResolver().getHardwareModule().isConnected()) {
                LanravoDialogActivity.showDialog(activity, "lanravo_network_required_title", "lanravo_network_required_message");
                return;
            }
            // Show a progress dialog while we submit the network request
            final ProgressDialog dialog = ProgressDialog.show(activity, null, activity.getResources().getString(
                    activity.getResourceResolver().getStringId("lanravo_contact_submitting")));
            // Cancelling the dialog also cancels the network request through the id stored in
            // requestId.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    try {
                        dialogInterface.dismiss();
                    } catch (Exception e) {
                        // Disregard
                    }
                    activity.getTaskManager().cancelRequest(getRequestId(activity));
                }
            });

            // Submit the request to the server with our message
            Map<String, Object> args = new HashMap<String, Object>();
            // The subject is the selected spinner item itself, and the description is the field's
            // Editable rather than a copied String.
            args.put("subject", activity.typeSpinner.getSelectedItem());
            args.put("description", activity.descriptionField.getText());

            // Check if the user is logged in
            final NetworkTaskManager.RequestType requestType = activity.getCurrentUser() == null
                    ? NetworkTaskManager.RequestType.CONTACT_US_ANONYMOUS
                    : NetworkTaskManager.RequestType.CONTACT_US;

            // Submit the request and display the appropriate message depending on the result
            activity.requestId = activity.taskManager.sendRequest(requestType, new NetworkTasks.NetworkCallback() {
                public void onResult(ServerResponse result) {
                    // Not used
                }
                public void onResponse(int statusCode, ServerResponse response) {
                    try {
                        // Dismissal is wrapped in a try block because the dialog may already be
                        // gone, for instance if the activity has been torn down.
                        dialog.dismiss();
                    } catch (Exception e) {
                        // Disregard
                    }
                    if (response.success) {
                        Analytics.trackEvent(activity.getResourceResolver(), activity, "Contact Customer Service Success", null);
                        showSuccessDialog(activity);
                    } else {
                        Analytics.trackEvent(activity.getResourceResolver(), activity, "Contact Customer Service Failed", null);
                        // A rejection from the server shows its status and message, while
                        // onFailure below shows the status code it was given.
                        activity.showErrorDialog(response.status, response.message);
                    }
                }
                public void onFailure(int statusCode, String errorMessage) {
                    Analytics.trackEvent(activity.getResourceResolver(), activity, "Contact Customer Service Failed", null);
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        // Disregard
                    }
                    activity.showErrorDialog(statusCode, errorMessage);
                }
            }, args);
        }
    }

    public static int getRequestId(ContactCustomerServiceActivity activity) {
        return activity.requestId;
    }

    /**
     * Show the user a dialog on success and close the activity once they dismiss the dialog
     */
    public static void showSuccessDialog(ContactCustomerServiceActivity activity) {
        // The success dialog is started for a result with code 800 so that onActivityResult can
        // finish this activity.
        LanravoDialogActivity.showDialogWithRequestCode(activity, 800, "lanravo_contact_success_title", "lanravo_contact_success_message");
    }
}
