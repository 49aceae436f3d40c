package imsdk.data.file;

import am.imsdk.facade.FileFacade;

/**
 * 文件（图片、语音）类
 * 
 * <ul>
 * <strong>该类用于处理文件（图片、语音）相关功能</strong>
 * <li>上传文件</li>
 * <li>下载文件</li>
 * </ul>
 */
public class IMSDKFile
{
	/**
	 * 下载文件回调函数
	 */
	public interface onDownloadFileListener
	{
		/**
		 * 下载文件失败
		 * 
		 * @param errorCode
		 *            错误码
		 * @param errorMsg
		 *            错误信息
		 */
		void onFailure(int errorCode, String errorMsg);

		/**
		 * 下载文件进度回调
		 * 
		 * @param progress
		 *            下载进度
		 */
		void onProgress(double progress);

		/**
		 * 下载文件成功
		 * 
		 * @param byteArray
		 *            下载到的文件的字节数组
		 */
		void onSuccess(byte[] byteArray);
	}

	/**
	 * 上传文件回调函数
	 */
	public interface onUploadFileListener
	{
		/**
		 * 上传文件失败
		 * 
		 * @param errorCode
		 *            错误码
		 * @param errorMsg
		 *            错误信息
		 */
		void onFailure(int errorCode, String errorMsg);

		/**
		 * 上传文件进度回调
		 * 
		 * @param progress
		 *            上传进度
		 */
		void onProgress(double progress);

		/**
		 * 上传文件成功
		 * 
		 * @param fileID
		 *            上传成功返回的文件ID
		 */
		void onSuccess(String fileID);
	}

	/**
	 * 下载文件
	 * <p>
	 * <ul>
	 * 逻辑处理：
	 * <li>接口调用成功，IMSDK会根据文件ID（fileID）从服务器上下载对应的文件</li>
	 * <li>下载结果通过回调函数（onDownloadFileListener）返回给开发者</li>
	 * <ul>
	 * 
	 * @param fileID
	 *            文件ID，必传参数
	 * @param listener
	 *            下载文件回调函数
	 */
	public static void downloadFile(String fileID, onDownloadFileListener listener)
	{
		// fileID is passed through unchecked; any validation and the choice of thread for the
		// listener callbacks happen in FileFacade.
		FileFacade.downloadFile(fileID, listener);
	}

	/**
	 * 上传文件
	 * <p>
	 * <ul>
	 * 逻辑处理：
	 * <li>接口调用成功，IMSDK会将文件的字节数组（byteArray）上传到服务器</li>
	 * <li>上传结果通过回调函数（onUploadFileListener）返回给开发者</li>
	 * <ul>
	 * 
	 * @param byteArray
	 *            文件的字节数组，必传参数
	 * @param listener
	 *            上传文件回调函数
	 */
	public static void upload(byte[] byteArray, onUploadFileListener listener)
	{
		// The byte array is handed to FileFacade as is; on success the server's file ID arrives
		// through onSuccess, and that ID is what downloadFile takes.
		FileFacade.upload(byteArray, listener);
	}
}
