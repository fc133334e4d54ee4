/*
 * Fetches a playlist from a URL and imports it into the database, or imports a direct media URL as
 * a single entry. openStream opens an HTTP or HTTPS connection with fixed timeouts, a browser
 * User-Agent and Basic auth taken from the URL's user info. loadPlaylist copies that stream into a
 * local file and hands the file to PlaylistParser. The instance keeps sslProtocol and failedUrls
 * across calls, so a URL that failed once returns null without another request.
 */
package app.dialog.callbacks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.epg.AppHelper;

public final class PlaylistLoader
{
	/**
	 * configureSsl sets this to "TLS" after a failure, so later calls on this instance request TLS
	 * first.
	 */
	public String sslProtocol = "SSL";

	/**
	 * Each URL is added at most once, because openStream returns early for URLs already listed.
	 */
	public final ArrayList failedUrls = new ArrayList();

	// Installs an SSL context using the platform's certificate checks as the process-wide HTTPS default.
	// Falls back to TLS when the SSL context cannot be set up.
	public final void configureSsl()
	{
		try
		{
			final SSLContext ssl = SSLContext.getInstance(this.sslProtocol);
			ssl.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		}
		catch (Exception npe)
		{
			this.sslProtocol = "TLS";

			try
			{
				final SSLContext sslTLS = SSLContext.getInstance("TLS");
				sslTLS.init(null, null, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sslTLS.getSocketFactory());
			}
			catch(Exception npp){}
		}
	}

	// Returns null for URLs that failed before; a URL that fails now is remembered.
	public final BufferedInputStream openStream(final String url)
	{
		if(this.failedUrls.contains(url))
			return null;

		String userpass = null;

		URLConnection httpsConnection = null;
		URLConnection httpConnection = null;

		try
		{
			if(url != null && Uri.parse(url).getUserInfo() != null)
				userpass = Uri.parse(url).getUserInfo();

			boolean isHTTPS = false;

			if (isHTTPS = url.toLowerCase().startsWith("https"))
			{
				// The default socket factory is reset before the connection is created, which is
				// when the connection picks it up.
				this.configureSsl();
				httpsConnection = (HttpsURLConnection) new URL(url).openConnection();
				// 30 seconds to connect; 900000 ms is 15 minutes allowed between reads.
				httpsConnection.setConnectTimeout(30000);
				httpsConnection.setReadTimeout(900000);
				httpsConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");

				if (userpass != null && userpass.length() > 0)
				{
					// Base64.NO_WRAP keeps the value on one line; for example, "user:pass" encodes to
					// "dXNlcjpwYXNz".
					String auth = Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
					httpsConnection.setRequestProperty("Authorization", "Basic " + auth);
				}
			}
			else
			{

				// Any scheme other than https takes this branch; a connection that is not an
				// HttpURLConnection throws ClassCastException, which the outer catch records.
				httpConnection = (HttpURLConnection) new URL(url).openConnection();
				httpConnection.setConnectTimeout(30000);
				httpConnection.setReadTimeout(900000);
				httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");

				if (userpass != null && userpass.length() > 0)
				{
					String auth = Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
					httpConnection.setRequestProperty("Authorization", "Basic " + auth);
				}
			}

			try
			{
				// getInputStream sends the request, so network errors and HTTP error statuses
				// throw here.
				if(isHTTPS)
					return new BufferedInputStream(httpsConnection.getInputStream());
				else
					return new BufferedInputStream(httpConnection.getInputStream());
			}
			catch(Exception e)
			{
				this.failedUrls.add(url);
				e.toString();
				return null;
			}
		}
		catch (Exception e)
		{
			this.failedUrls.add(url);
			e.toString();
			return null;
		}
	}
	
	public final void loadPlaylist(final String remotePath, final SQLiteDatabase db, final Context context, final Integer playlistID)
	{
		FileInputStream fin = null;
		
		try
		{
			// A direct media file is imported as a single entry instead of being parsed as a playlist.
			if(remotePath.endsWith(".ts") || remotePath.endsWith(".mkv") || remotePath.endsWith(".mp4"))
			{
				final ArrayList plus = new ArrayList();
				
				final PlaylistItem tmp = new PlaylistItem();
				tmp.setName("Single File");
				tmp.setGroup("Single File");
				tmp.url = remotePath;
				
				plus.add(tmp);
				
				final ArrayList plusM3u = new ArrayList();
				final ArrayList plusXml = new ArrayList();
				
				// fin stays null in this branch, so the parser block below is skipped.
				PlaylistImporter.importItems(plus, true, db, playlistID, true);
			}
			else
			{
				// A null stream makes in.read throw; the outer catch logs it after the finally
				// closes out.
				final InputStream in = this.openStream(remotePath);
				final byte[] buf = new byte[1024];
				int len;
				
				// The same file name is used on each call, and FileOutputStream overwrites it.
				final String storedPath = context.getFilesDir() + "/local_tmp.m3u";
				final FileOutputStream out = new FileOutputStream(new File(storedPath));
				
				try
				{
					while((len = in.read(buf)) > 0)
						out.write(buf, 0, len);
					
					// Reopened only after the copy finishes; if the copy throws, fin stays null.
					fin = new FileInputStream(new File(storedPath));
				}
				finally
				{
					out.close();

					if(in != null)
					{
						try
						{
							in.close();
						}
						catch(Exception exx) {}
					}
				}
			}
			
			if(fin != null)
			{
				final PlaylistParser parser = new PlaylistParser();
				parser.parse(fin, db, playlistID);
				
				if(parser.finished)
				{
					final ArrayList plus = new ArrayList();
					final ArrayList plusM3u = new ArrayList();
					final ArrayList plusXml = new ArrayList();
					
					PlaylistImporter.importItems(plus, true, db, playlistID, true);
				}
			}
		}
		catch (Exception e)
		{
			// Errors are logged, not rethrown, so the caller cannot tell whether the import
			// happened.
			AppHelper.logException("Error loading playlist " + remotePath, e);
		}
		finally
		{
			if(fin != null)
			{
				try
				{
					fin.close();
				}
				catch(Exception exx) {}
			}
		}
	}
}
