/*
 * Wraps the TakePhoto library for one Activity, so callers can take a photo, pick from the gallery
 * or pick several images, with optional cropping and compression. The TakePhoto instance is built
 * lazily and wrapped by TakePhotoInvocationHandler, so each pick call first passes through invoke
 * for a permission check. The host Activity must forward onCreate, onActivityResult,
 * saveInstanceState and permission results to this object. Successful and failed results are
 * posted to RxBus under the code set by setRequestCode.
 */
package com.brarolia.ptx.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brarolia.ptx.utils.AppVersionUtils;
import com.brarolia.ptx.rxbus.RxBus;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

public class PhotoPicker implements TakePhoto.TakeResultListener, InvokeListener
{
	TakePhoto takePhoto;

	Activity activity;

	/**
	 * Output size used by the three crop pick methods; both stay 480 unless setMaxSize changes
	 * them.
	 */
	int maxWidth = 480, maxHeight = 480;

	/**
	 * Kept only when the permission check answered WAIT, so handlePermissions can resume that
	 * pending call once the user responds.
	 */
	InvokeParam invokeParam;

	boolean cropEnabled = false;

	/**
	 * RxBus event code for results; it stays 0 until setRequestCode is called.
	 */
	int requestCode;

	public PhotoPicker(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * maxSize is in kilobytes and is multiplied by 1024 to get bytes. The pixel limit is the
	 * longer screen side, so a 1080x2340 screen gives 2340 whatever the orientation. Compression
	 * applies to picks made after this call.
	 */
	public void compressImage(int maxSize)
	{
		int width = AppVersionUtils.getScreenWidth();
		int height = AppVersionUtils.getScreenHeight();

		int mx = width < height ? height : width;
		CompressConfig config = new CompressConfig.Builder().setMaxSize(maxSize * 1024).setMaxPixel(mx).enableReserveRaw(true).create();
		getTakePhoto().onEnableCompress(config, false);
	}

	public void configTakePhoto()
	{
		TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
		builder.setWithOwnGallery(true);
		getTakePhoto().setTakePhotoOptions(builder.create());
	}

	/**
	 * With cropEnabled the aspect ratio is fixed to width:height, as well as the output size;
	 * otherwise only the output size is set and the crop ratio is left free.
	 */
	public CropOptions createCropOptions(int width, int height)
	{
		CropOptions.Builder builder = new CropOptions.Builder();
		if (cropEnabled)
		{
			builder.setAspectX(width).setAspectY(height);
			builder.setOutputX(width).setOutputY(height);
		} else
		{
			builder.setOutputX(width).setOutputY(height);
		}
		builder.setCropType(2);
		return builder.create();
	}

	/**
	 * Created on first use and then reused, so every forwarded lifecycle call and every pick goes
	 * to the same proxied instance. The proxy is bound to this object, which routes calls through
	 * invoke.
	 */
	public TakePhoto getTakePhoto()
	{
		if (takePhoto == null)
		{
			takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(activity, this));
		}
		return takePhoto;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		getTakePhoto().onCreate(savedInstanceState);
	}

	public void pickFromCapture(Uri uri)
	{
		getTakePhoto().onPickFromCapture(uri);
	}

	public void pickFromCaptureWithCrop(Uri uri)
	{
		getTakePhoto().onPickFromCaptureWithCrop(uri, createCropOptions(maxWidth, maxHeight));
	}

	/**
	 * Called by the proxy before a TakePhoto method runs. The permission state it returns decides
	 * whether that method goes ahead.
	 */
	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam)
	{
		PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(activity), invokeParam.getMethod());
		if (PermissionManager.TPermissionType.WAIT.equals(type))
		{
			this.invokeParam = invokeParam;
		}
		return type;
	}

	public void pickFromGallery()
	{
		getTakePhoto().onPickFromGallery();
	}

	public void pickFromGalleryWithCrop(Uri uri)
	{
		getTakePhoto().onPickFromGalleryWithCrop(uri, createCropOptions(maxWidth, maxHeight));
	}

	public void pickMultiple(int limit)
	{
		getTakePhoto().onPickMultiple(limit);
	}

	public void pickMultipleWithCrop(int limit)
	{
		getTakePhoto().onPickMultipleWithCrop(limit, createCropOptions(maxWidth, maxHeight));
	}

	/**
	 * Must be called from the Activity's permission callback; it passes the stored invokeParam so
	 * a call waiting on permission can be resumed or dropped.
	 */
	public void handlePermissions(int requestCode, String[] permissions, int[] grantResults)
	{
		PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.handlePermissionsResult(activity, type, invokeParam, this);
	}

	public void saveInstanceState(Bundle outState)
	{
		getTakePhoto().onSaveInstanceState(outState);
	}

	public void setCropEnabled(boolean cropEnabled)
	{
		this.cropEnabled = cropEnabled;
	}

	public void setRequestCode(int requestCode)
	{
		this.requestCode = requestCode;
	}

	public void setMaxSize(int maxWidth, int maxHeight)
	{
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	@Override
	public void takeCancel()
	{

	}

	/**
	 * Failures post the message string under requestCode, while successes post a TResult, so
	 * subscribers can tell them apart by the argument type.
	 */
	@Override
	public void takeFail(TResult result, String msg)
	{
		RxBus.getDefault().post(requestCode, msg);
	}

	@Override
	public void takeSuccess(TResult result)
	{
		RxBus.getDefault().post(requestCode, result);
	}
}
