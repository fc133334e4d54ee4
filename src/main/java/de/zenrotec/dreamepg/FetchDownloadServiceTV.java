/*
 * Subclass of app.ui.DownloadService that adds nothing and inherits all its behavior.
 */
package de.zenrotec.dreamepg;

public class FetchDownloadServiceTV extends app.ui.DownloadService
{

}
