package com.fendazo.aemetweather.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.app.AemetApplication;
import com.fendazo.aemetweather.data.DataContext;

import java.io.File;

/**
 * P&aacute;gina de copia de seguridad de datos
 */
public class BackupFragment extends Fragment
{
	/** Referencia al boton de backup */
	private Button btnBackup;
	
	/** Referencia al boton de zip */
	private Button btnZip;
	
	/** Referencia al boton de compartir zip */
	private Button btnShare;
	
	/** Referencia al boton de unzip */
	private Button btnUnzip;
	
	/** Referencia al boton de restaurar */
	private Button btnRestore;
	
	/** Referencia al boton de download */
	private Button btnDownload;
	
	/** Referencia al boton de parsear */
	private Button btnParse;
	
	/** Referencia al boton de borrar */
	private Button btnDelete;
	
	/** Referencia al contexto de datos */
	private DataContext data;
	
	/**
	 * Receptor de evento de backup
	 */
	private android.view.View.OnClickListener listenerBackup = new View.OnClickListener()
	{
		// The backup file may now exist, so buttons are refreshed whatever the result.
		@Override
		public void onClick(View v)
		{
			if (data.CreateBackup())
			{
				Toast.makeText(getActivity(), 
					"Base de datos copiada con exito", 
					Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(getActivity(), 
					"La base de datos no se ha podido copiar", 
					Toast.LENGTH_LONG).show();
			}
			// Button state always follows the files on disk after an action changes them.
			EnableButtons();
		}
	};
	
	/**
	 * Receptor de evento de zip
	 */
	private android.view.View.OnClickListener listenerZip = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			data.ZipBackup();
			EnableButtons();
		}
	};
	
	/**
	 * Receptor de evento de compartir zip
	 */
	private android.view.View.OnClickListener listenerShare = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// The zip is sent as a file URI. This button is only enabled when the zip exists.
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(data.GetZipPath()));
			shareIntent.setType("application/zip");
			startActivity(Intent.createChooser(shareIntent, "Share"));
		}
	};
	
	/**
	 * Receptor de evento de unzip
	 */
	private android.view.View.OnClickListener listenerUnzip = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			data.UnzipBackup();
			EnableButtons();
		}
	};
	
	/**
	 * Receptor de evento de restaurar
	 */
	private android.view.View.OnClickListener listenerRestore = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Restore does not refresh the buttons because it changes none of the backup, zip or
			// xml files it checks.
			if (data.RestoreBackup())
			{
				Toast.makeText(getActivity(), 
					"Base de datos restaurada con exito", 
					Toast.LENGTH_LONG).show();
				// RESULT_OK is set only on success, telling the calling activity that the data
				// changed.
				getActivity().setResult(Activity.RESULT_OK);
			}
			else
			{
				Toast.makeText(getActivity(), 
					"La base de datos no se ha podido restaurar", 
					Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Receptor de evento de download
	 */
	private android.view.View.OnClickListener listenerDownload = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The download runs off the UI thread inside DownloadProcess.
			new DownloadProcess().execute();
		}
	};
	
	/**
	 * Receptor de evento de parsear
	 */
	private android.view.View.OnClickListener listenerParse = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Parsing runs off the UI thread inside ParseProcess.
			new ParseProcess().execute();
		}
	};
	
	/**
	 * Receptor de evento de delete
	 */
	private android.view.View.OnClickListener listenerDelete = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			data.DeleteFiles();
			EnableButtons();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_backup, container, false);
		
		btnBackup = (Button)view.findViewById(R.id.btn_backup);
		btnZip = (Button)view.findViewById(R.id.btn_zip);
		btnShare = (Button)view.findViewById(R.id.btn_share);
		btnUnzip = (Button)view.findViewById(R.id.btn_unzip);
		btnRestore = (Button)view.findViewById(R.id.btn_restore);
		btnDownload = (Button)view.findViewById(R.id.btn_download);
		btnParse = (Button)view.findViewById(R.id.btn_parse);
		btnDelete = (Button)view.findViewById(R.id.btn_delete);
		
		btnBackup.setOnClickListener(listenerBackup);
		btnZip.setOnClickListener(listenerZip);
		btnShare.setOnClickListener(listenerShare);
		btnUnzip.setOnClickListener(listenerUnzip);
		btnRestore.setOnClickListener(listenerRestore);
		btnDownload.setOnClickListener(listenerDownload);
		btnParse.setOnClickListener(listenerParse);
		btnDelete.setOnClickListener(listenerDelete);
		
		// The data context must be set before EnableButtons, which reads its file paths.
		AemetApplication app = (AemetApplication)getActivity().getApplication();
		data = app.getDataContext(getActivity());
		
		EnableButtons();
		
		return view;
	}
	
	 /**
     * Modifica el estado de los botones segun el estado actual de los archivos
     */
    private void EnableButtons()
    {
    	// Zip and restore need the backup. Share needs the zip, and parse needs the xml. Delete
    	// needs any of the three. Backup, unzip and download stay enabled.
    	File backup = data.GetBackupPath();
    	File zip = data.GetZipPath();
    	File xml = data.GetXmlPath();
    	
    	btnZip.setEnabled(backup.exists());
    	btnShare.setEnabled(zip.exists());
    	btnRestore.setEnabled(backup.exists());
    	btnParse.setEnabled(xml.exists());
    	btnDelete.setEnabled(backup.exists() || zip.exists() || xml.exists());
    }
    
    /**
	 * Proceso en segundo plano de descarga
	 */
	private class DownloadProcess extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
		    getActivity().setProgressBarIndeterminateVisibility(true);
	    }

		@Override
		protected Void doInBackground(Void... params)
		{
			// This runs on a background thread, so it must not touch views.
			data.DownloadProvinces();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// The fragment may have left its activity (rotation, back) while the task ran.
			if (getActivity() == null) return;
			// onPostExecute already runs on the UI thread, so runOnUiThread runs the refresh
			// immediately.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					EnableButtons();
				}
			});
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
	}
	
	/**
	 * Proceso en segundo plano de parseo
	 */
	private class ParseProcess extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
		    getActivity().setProgressBarIndeterminateVisibility(true);
	    }

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs on a background thread. The button refresh waits until onPostExecute.
			data.ParseProvincies();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// The fragment may have left its activity (rotation, back) while the task ran.
			if (getActivity() == null) return;
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					EnableButtons();
				}
			});
			getActivity().setProgressBarIndeterminateVisibility(false);
			
			// After parsing, RESULT_OK tells the calling activity to reload its data.
			getActivity().setResult(Activity.RESULT_OK);
		}
	}
}
