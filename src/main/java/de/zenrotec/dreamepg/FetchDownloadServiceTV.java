package de.zenrotec.dreamepg;

import app.ui.FetchDownloadService;

/**
 * Adds no members; it only gives the parent service its own class in this package.
 */
public class FetchDownloadServiceTV extends FetchDownloadService
{

}
