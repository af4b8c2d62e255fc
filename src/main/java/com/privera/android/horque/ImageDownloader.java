/*
 * Fetches an image over HTTP on a background AsyncTask, decodes it to a Bitmap and reports the
 * result to native code with a "DOWNLOAD_IMAGE_FINISHED" message. download() merges requests for
 * the same target File into one running task by adding the caller's redirect string to it. Each
 * task removes itself from its owner's list when it finishes. HttpDownload is the static fetch
 * step, returning a readable stream or null.
 */
package com.privera.android.horque;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class ImageDownloader
{	
		
	/**
	 * Returns null on any exception, so callers must check for null. Only one 301/302 hop is
	 * handled; the second connection's response code is not checked.
	 */
	public static InputStream HttpDownload(String a_Url)
	{
		try
		{
			URL url = null;
			HttpURLConnection connection = null;
			Log.d("Horque",">>>>>>>>>>>>>>>>>> IMAGE DOWNLOADER: " + a_Url );

		  	url = new URL(a_Url);
		  	connection = (HttpURLConnection)url.openConnection();
		  	int responseCode = connection.getResponseCode();
		  	// Follow a single 301/302 redirect.
		  	if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM)||(responseCode == HttpURLConnection.HTTP_MOVED_TEMP))
		  	{
		  		String newLocation = connection.getHeaderField("Location");
		  		connection.disconnect();
		  		// A missing Location header makes new URL(null) throw MalformedURLException, which
		  		// is caught and yields null.
		  		connection = (HttpURLConnection)new URL(newLocation).openConnection( );
		  	}

		  	String encoding = connection.getContentEncoding();  
		  	// Only the exact encoding "gzip" is unwrapped; other encodings come back raw.
		  	if(encoding != null && encoding.equals("gzip"))
		  	{  
		  		return new GZIPInputStream(new BufferedInputStream(connection.getInputStream()));
			}
	  		return new BufferedInputStream(connection.getInputStream());
		}
		catch (MalformedURLException e)
		{
			Log.e("Horque","***ERROR: Malformed URL sent to HttpDownload  :  "+a_Url+"\n"+(e.getMessage()!=null?e.getMessage():"NULL EXCEPTION"));		       		       
			e.printStackTrace();
	    }
	    catch (Exception e)
		{
	    	Log.e("Horque","***ERROR: "+e.toString());
	    	e.printStackTrace();
	    }

	    return null;
	 }	
	
	/**
	 * Holds one in-flight task per target file and is shrunk by removeTask from onPostExecute.
	 */
	List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	class DownloadTask extends AsyncTask<String, Void, Bitmap>
	{
		private final File file;
		private boolean downloaded;
		private ImageDownloader owner;
		/**
		 * The set collapses duplicate redirect strings, and addRedirect turns null into "", so a
		 * request without a redirect shows up as "".
		 */
		private Set<String> redirects = new HashSet<String>();
		
		public DownloadTask(ImageDownloader a_Owner, final File a_File, String a_Redirect)
		{
			owner = a_Owner;
			file = a_File;
			addRedirect(a_Redirect);
		}
		
		private String saveBitmap(Bitmap a_Bitmap)
		{
			if(file != null && a_Bitmap !=  null)
			{
				if(file.exists() && !file.delete())
				{
					 Log.e("Horque", "***ERROR: Failed to delete file:" + file.getName());
				}
				
				// The stream is closed on every path, errors included.
				try (FileOutputStream out = new FileOutputStream(file))
				{
					// PNG is lossless, so the quality value 85 has no effect.
					a_Bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
					out.flush();
					return file.getPath();
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			return null;
		}

		private Bitmap downloadBitmap(String a_Url)
		{
			// With the switch off, nothing is fetched and the task reports downloaded as false
			// with a null bitmap.
			if(HorqueSwitches.HORQUE_API_LEVEL_23 == 1)
			{
				try
				{			
					InputStream instream = ImageDownloader.HttpDownload(a_Url);
					if(instream != null)
					{
						Bitmap bmp = BitmapFactory.decodeStream(instream);
						// Closing the stream releases its connection.
						instream.close();
						downloaded = true;
						return bmp;
					}
				}
				catch (Exception e)
				{
			    	Log.e("Horque","***ERROR: "+e.toString());
			    	e.printStackTrace();
			    }
			}
			downloaded = false;
			return null;
		}
		
		@Override
		protected Bitmap doInBackground(final String... a_params)
		{
			return downloadBitmap(a_params[0]);
		}
		public void addRedirect(String a_Redirect)
		{
			if(a_Redirect == null)
				a_Redirect = "";
			redirects.add(a_Redirect);
		}
		public File getFile() {return file;}
		
		@Override
		protected void onPostExecute(final Bitmap a_Bitmap)
		{			
	            Bitmap bmp = a_Bitmap;
				if (isCancelled())
				{
					bmp = null;
				}
				String filePath = ""; 
				// Saving is skipped only when "" is the sole redirect. For example, {""} leads to
				// a media scan of the file, while {"", "a"} has size 2 and is saved.
				if(redirects.size() > 1 || !redirects.contains(""))
				{
					filePath = saveBitmap(bmp);
					if(filePath == null)
					{
						filePath = "";
					}
				}
				else
				{
					MediaScannerConnection.scanFile(HorqueActivity.GetActivity(),new String[]{file.toString()},null,null);					
				}
				
				// filePath is "" when nothing was saved or saving failed, and the message carries
				// every redirect gathered while the task ran.
				NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", downloaded, filePath, redirects.toArray(new String[redirects.size()]));
				owner.removeTask(this);
		}		
	}
	
	public void download(String a_Url, File a_File, String a_Redirect)
	{
		for(DownloadTask a_Task : tasks)
		{
			// File.compareTo compares path strings, so two spellings of the same file start
			// separate tasks.
			if(a_Task.getFile().compareTo(a_File) == 0)
			{
				a_Task.addRedirect(a_Redirect);
				return;
			}
		}
		DownloadTask newTask = new DownloadTask(this, a_File, a_Redirect);
		tasks.add(newTask);
		// When a request is merged into an existing task, its URL is never used.
		newTask.execute(a_Url);		
	}
	
	public void removeTask(DownloadTask a_Task)
	{
		tasks.remove(a_Task);
	}
}
