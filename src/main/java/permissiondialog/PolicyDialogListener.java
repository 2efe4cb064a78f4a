package permissiondialog;

/**
 * Answers the privacy dialog's buttons and its two links.
 */
public interface PolicyDialogListener {
	void onAgree();

	void onRefuse();

	void onUserRuleClick();

	void onPrivacyRuleClick();
}
