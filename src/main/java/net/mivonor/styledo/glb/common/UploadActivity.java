/*
 * Reads upload settings from the initial contents on creation, takes images returned as result
 * code 2000 (one camera path) or 3000 (several album paths), scales each and queues it through the
 * inherited uploadData. When the inherited uploader reports completion, runCallBack parses each
 * successful server response, gathers one map per file under the configured data root, and hands
 * ComponentManager a resume URL of the form callback({count, list}) before closing. The fields set
 * in onCreate (callback name, URL, field name, extra parameters) are read later by startUpload and
 * runCallBack, so they must be set before any upload starts. Screen transitions are turned off on
 * both opening and closing.
 */
package net.mivonor.styledo.glb.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.net.FileUploader;
import net.mivonor.styledo.glb.styletalk.PostingConfiguration;
import net.mivonor.util.DataUtil;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class UploadActivity extends PostingConfiguration
{
	// Command strings matched in onExecute against the execute argument.
	private final String EXECUTION_UPLOAD_START = "uploadStart";
	private final String EXECUTION_UPLOAD_CANCEL = "uploadCancel";
	
	private final String UPLOAD_RESULT = "upload_result";
	// Keys of the object passed as the single argument to the callback script.
	private final String COUNT = "count";
	private final String LIST = "list";

	// Keys read from the initial contents in onCreate.
	private final String CALLBACK = "callback";
	private final String CODE = "code";
	private final String FILED_NAME = "filedName";
	private final String UPLOAD_URL = "uploadUrl";
	private final String MIN_RESOLUTION = "minResolution";
	private final String MAX_RESOLUTION = "maxResolution";
	private final String DATA_ROOT_KEY  = "dataRoot";
	
	private String mCallBack, mUploadUrl, mFiledName,mDataRoot;
	
	// Stays null unless the initial contents hold "code"; then it is passed to every uploadData
	// call as extra request parameters.
	private HashMap<String, String> mUploadParameters;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 트렌지션 없이 실행함.
		overridePendingTransition(0, 0);
		
		//UploadActivity에서 받을 수 있는 초기값 정의
		HashMap h = getInitialContents();
		try
		{
			/*
			 * callback - 업로드 후 호출할 스크립트 함수명
			 * code - 전달받은 파라미터
			 * filedName - 업로드 이미지를 담은 form의 이름
			 * uploadUrl - 이미지 파일 전송할 URL
			 */
			
			mCallBack = DataUtil.getString(h, CALLBACK);
			
			// Falls back to the file upload URL configured in ComponentManager.
			mUploadUrl = DataUtil.getString(h, UPLOAD_URL, ComponentManager.getInstance().getFileUploadUrl());
			mFiledName = DataUtil.getString(h, FILED_NAME, "uploadedfile");
			
			mDataRoot = DataUtil.getString(h, DATA_ROOT_KEY, "resultList");
			
			if(h.containsKey(CODE))
			{
				mUploadParameters = new HashMap<String, String>();
				mUploadParameters.put(CODE, DataUtil.getString(h, CODE));
			}
			
			//최소 허용가능한 해상도 지정
			if(h.containsKey(MIN_RESOLUTION))
			{
				// Expects "WIDTHxHEIGHT": for example "640x480" splits into "640" and "480",
				// giving a minimum width of 640 and height of 480. Any other number of parts is
				// ignored, while a non-numeric part throws and jumps to the catch, skipping the
				// settings after it.
				String[] arrResolution = DataUtil.getString(h, MIN_RESOLUTION).split("x");
				if(arrResolution.length == 2)
				{
					setImageMinWidth(Integer.valueOf(arrResolution[0]));
					setImageMinHeight(Integer.valueOf(arrResolution[1]));
				}
			}
			
			// 최대 허용가능한 해상도 지정
			if(h.containsKey(MAX_RESOLUTION))
			{
				String[] arrResolution = DataUtil.getString(h, MAX_RESOLUTION).split("x");
				if(arrResolution.length == 2)
				{
					setImageMaxWidth(Integer.valueOf(arrResolution[0]));
					setImageMaxHeight(Integer.valueOf(arrResolution[1]));
				}
			}
		}catch(Throwable e)
		{
			// Failures are only logged; the activity keeps whatever fields were set before the
			// error.
			e.printStackTrace();
		}
	}
	@Override
	public void finish()
	{
		super.finish();
		// Called after super.finish so the closing animation is suppressed too.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * 업로드할 이미지 데이터를 추가한다.
	 * @param file 이미지 파일
	 * @param url 이미지 url
	 */
	protected void setImagesData(File file, String url)
	{
		// Wraps the scaled file and its source path as an image entry and appends it to the
		// inherited image list.
		PostingData postingData = new PostingData(CONTENTS_TYPE.IMAGE);
		postingData.setFile(file);
		postingData.setImageUrl(url);	
		
		setImageData(postingData);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		try
		{
			// Branches on resultCode, not requestCode.
			switch(resultCode)
			{
				// 카메라 촬영 결과
				case 2000:
					try
					{
						String filePath = data.getStringExtra("filePath");
						if(!TextUtils.isEmpty(filePath))
						{
							// The scaled file comes from the "file" entry of the map that
							// getScaledData returns; the upload starts only if that file exists.
							File fileScaled = (File)getScaledData(filePath).get("file");
							if(fileScaled != null && fileScaled.exists())
							{
								setImagesData(fileScaled, filePath);
								startUpload();	
								// The finally block still runs after this return; since the
								// uploader is now running, it leaves the activity open.
								return;
							}
						}
					}catch (Throwable e)
					{
						e.printStackTrace();
					}
					break;
					
				// 앨범 선택 결과
				case 3000:
					try
					{
						// The count arrives as a string, and path i is stored under the extra key
						// i, so a count of 2 reads extras "0" and "1". Paths whose scaled file is
						// missing are skipped.
						int selecteCount = Integer.parseInt(data.getStringExtra("imageSelectedCount"));
					    for (int i = 0; i < selecteCount; i++) 
					    {
							String filePath = data.getStringExtra(String.valueOf(i));
							if(!TextUtils.isEmpty(filePath))
							{
								File fileScaled = (File)getScaledData(filePath).get("file");
								if(fileScaled != null && fileScaled.exists())
								{
									setImagesData(fileScaled, filePath);
								}
							}
					    }	
					    if(getImageDataArr().size() > 0)
					    {
					    	startUpload();
					    }
				    }catch (Throwable e)
					{
						e.printStackTrace();
					}	
					break;
			}
		}finally
		{
			// Closes the activity whenever no upload is running, as with an unknown result code,
			// an empty selection or failed scaling, but keeps it open during an upload so
			// onUploadFinish can deliver the callback.
			if(mFileUploader == null || !mFileUploader.isRunning())
			{
				finish();
			}
		}
	}
	
	//업로드 클릭 시 전송요청
	@Override
	public boolean onExecute(ComponentView componentView, Object execute, Object contents)
	{
		if(execute instanceof String)
		{
			if(EXECUTION_UPLOAD_START.equals(execute))
			{
				startUpload();
			}else if(EXECUTION_UPLOAD_CANCEL.equals(execute))
			{
				cancelAll();
			}
		}
		return super.onExecute(componentView, execute, contents);
	}
	
	/**
	 * 업로드가 끝났을 때.. 
	 */
	@Override
	public void onUploadFinish(ArrayList<FileUploader.UploadRequest> arrUploadRequest, boolean isAllCanceled)
	{
		super.onUploadFinish(arrUploadRequest, isAllCanceled);
		
		// With a null or empty request list it closes without a callback. The isFinishing check
		// stops a callback from being set once the activity is closing.
		if(arrUploadRequest != null && arrUploadRequest.size() > 0)
		{
			if(!isFinishing())
			{
				runCallBack(arrUploadRequest);
			}
		}else
		{
			finish();
		}
	}
	
	/*
	 * 서버에서 내린 응답으로 콜백 스크립트를 만드는 부분.
	 */
	public void runCallBack(ArrayList<FileUploader.UploadRequest> arrUploadRequest)
	{
		HashMap<String , Object> map = new HashMap<String, Object>();
		ArrayList<HashMap> uploadList = new ArrayList<HashMap>();
		
		for(FileUploader.UploadRequest uploadRequest : arrUploadRequest)
		{
			// Only requests with a success code and a non-empty response body are parsed.
			if(ErrorCode.SUCCESS.equals(uploadRequest.errorCode) && !TextUtils.isEmpty(uploadRequest.response))
			{
				try
				{
					HashMap resultMap = DataUtil.parseJSON(uploadRequest.response);
						
					// 응답값 필드명은 dataRoot로 지정 (기본값 resultList)
					Object resultList = resultMap.get(mDataRoot);
							
					if(resultList instanceof ArrayList)
					{
						ArrayList<HashMap> list = ((ArrayList)resultList);
						// Only the first element of a list is kept; an empty list throws, the
						// catch logs it, and that file adds nothing.
						uploadList.add(list.get(0));
					}else if(resultList instanceof HashMap)
					{
						uploadList.add((HashMap)resultList);
					}
				}catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// For example, two usable responses produce a string like
		// name({"count":2,"list":[{…},{…}]}). Either way the activity then closes.
		if(uploadList.size() > 0)
		{
			map.put(COUNT, uploadList.size());
			map.put(LIST, uploadList);
			
			StringBuilder sb = new StringBuilder();
			sb.append(mCallBack);
			sb.append("(");
			sb.append(DataUtil.toJSONString(map));
			sb.append(")");
			
			ComponentManager.getInstance().setWebViewResumeUrl(sb.toString());
			finish();
		}
		else
		{
			finish();
		}
	}
	
	public void startUpload() 
	{
		try
		{
			if(mImageUploadProgressBar != null)
			{
				// Resets the progress bar before new uploads are queued.
				mImageUploadProgressBar.setProgress(0);
			}
			
			ArrayList<PostingData> arrData = getImageDataArr();
			for(PostingData postingData : arrData)
			{
				// Only image entries with a file are sent; other entries are skipped.
				if(CONTENTS_TYPE.IMAGE.equals(postingData.type) && postingData.file != null)
				{
					uploadData(postingData.file, postingData, mUploadUrl, mFiledName, mUploadParameters);
				}
			}
			
			if(mImageUploadLayout != null)
			{
				HashMap joContents;
				
				joContents = new HashMap();
				// "total" counts every entry in the list, including any that were skipped above.
				joContents.put("total", arrData.size());
				joContents.put("index", 0);
				joContents.put("number", 1);
				
				joContents.put("upload_state", "normal");
				joContents.put("percent", 0);
				mImageUploadLayout.updateContents(joContents);
			}
		}catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
}
