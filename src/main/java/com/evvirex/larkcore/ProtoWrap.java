/*
 * Wraps a native protocol codec for a client that talks to a streaming server. Each request class
 * holds its fields and encodes itself in toByteArray: it hands a preallocated byte buffer to a JNI
 * method, then trims the buffer to the byte count that method returns. A received message can be
 * classified with getNotificationTypeFromByteArray and then decoded by the matching class's static
 * parse, which calls its JNI decoder and turns any exception into a null result. The enums pair
 * each constant with an integer, and fromInt helpers map decoded integers back to constants.
 */
package com.evvirex.larkcore;

import java.util.Arrays;

class ProtoWrap {
	/**
	 * Base size in bytes of every encode buffer. Classes that carry strings add their string
	 * lengths on top of it, and classes with only fixed fields use it alone.
	 */
	private static final int MAX_BUFFER_LEN = 256;	//	use a big enough buffer to hold the encoded message
	private static final int MESSAGE_MAGIC = 538317090;

	/**
	 * Message kinds the server can send. Each constant carries the number the native classifier
	 * reports for that kind, and MSG_NOT_SET (0) is returned for any number that has no constant.
	 */
	public enum ToClientMessageType
	{
		kVersionCheckResponse(2),
		kTaskResponse(3),
		kStartStreamResponse(4),
		kWebrtcOfferAnswer(5),
		kWebrtcIcecandidate(6),
		kWebrtcError(7),
		kProcessNotifi(8),
		kLogout(9),
		kStartVrstreamResponse(10),
		kVrMonitorResponse(11),

		MSG_NOT_SET(0);
		private final int value;

		private ToClientMessageType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
	//	call this static method to tell which Response you receive from server
	public static ToClientMessageType getNotificationTypeFromByteArray(byte[] data){
		// data.length is read before the native call, so a null array throws NullPointerException
		// here rather than being caught.
		int result = nativeToClientMessageType(data,data.length);
		// Each check compares the result against one constant's number. For example, 5 returns
		// kWebrtcOfferAnswer, while 0 or 1 match nothing and fall through to MSG_NOT_SET.
		if(result == ToClientMessageType.kVersionCheckResponse.getValue())
			return ToClientMessageType.kVersionCheckResponse;
		if(result == ToClientMessageType.kTaskResponse.getValue())
			return ToClientMessageType.kTaskResponse;
		if(result == ToClientMessageType.kStartStreamResponse.getValue())
			return ToClientMessageType.kStartStreamResponse;
		if(result == ToClientMessageType.kWebrtcOfferAnswer.getValue())
			return ToClientMessageType.kWebrtcOfferAnswer;
		if(result == ToClientMessageType.kWebrtcIcecandidate.getValue())
			return ToClientMessageType.kWebrtcIcecandidate;
		if(result == ToClientMessageType.kWebrtcError.getValue())
			return ToClientMessageType.kWebrtcError;
		if(result == ToClientMessageType.kProcessNotifi.getValue())
			return ToClientMessageType.kProcessNotifi;
		if(result == ToClientMessageType.kLogout.getValue())
			return ToClientMessageType.kLogout;
		if(result == ToClientMessageType.kStartVrstreamResponse.getValue())
			return ToClientMessageType.kStartVrstreamResponse;
		if(result == ToClientMessageType.kVrMonitorResponse.getValue())
			return ToClientMessageType.kVrMonitorResponse;
		return ToClientMessageType.MSG_NOT_SET;
	}

	//	JNI method to decode ByteArray to ToClientMessageType
	private static native int nativeToClientMessageType(byte[] data, int length);

    public enum AppProcessNotificationType
    {
        QUIT(0);
        private final int value;

        private AppProcessNotificationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

	//	common Class
	public static class Version
	{
		//	this struct stores versions data
		public int marjor;	//	major
		public int minor;	//	minor
		public int revise;	//	revise
		public int build;	//	build
		/**
		 * Stores the four numbers exactly as given, with no range checks.
		 */
		public Version(int marjor,
					   int minor,
					   int revise,
					   int build){
			this.marjor = marjor;
			this.minor = minor;
			this.revise = revise;
			this.build = build;
		}
	};

	/**
	 * Decoded reply to a version check, holding a result flag and two Version objects.
	 */
	public static class VersionCheckResponse{

		//	this function is to decode ByteArray to VersionCheckResponse
		public static VersionCheckResponse parse(byte[] data){
			// Any exception from decoding is printed and turned into a null return. This includes
			// the NullPointerException from a null array, because data.length is read inside the
			// try, so callers must check for null.
			try {
				return nativeParse(data,data.length);
			}catch (Exception e){
				e.printStackTrace();
				return null;
			}
		}
		boolean response;//	check result
		Version server_ver;	//	version of the remote server
		Version client_ver;	//	version required by remote server

		/**
		 * Builds two new Version objects from the eight separate numbers, taking the server fields
		 * first and then the client fields.
		 */
		public VersionCheckResponse(boolean response, int serverMarjor,
									int serverMinor, int serverRevise,
									int serverBuild, int clientMarjor,
									int clientMinor, int clientRevise,
									int clientBuild){
			this.response = response;
			this.server_ver = new Version(serverMarjor,serverMinor,serverRevise,serverBuild);
			this.client_ver = new Version(clientMarjor,clientMinor,clientRevise,clientBuild);
		}
		/**
		 * Keeps the given Version references without copying, so later changes to those objects
		 * show through this response.
		 */
		public VersionCheckResponse(boolean response,Version serverVersion,Version clientVersion){
			this.response = response;
			this.server_ver = serverVersion;
			this.client_ver = clientVersion;
		}
		//	JNI method to decode ByteArray to VersionCheckResponse
		private static native VersionCheckResponse nativeParse(byte[] data,int length);
	}

	/**
	 * Outgoing version check that carries four numbers and is encoded by toByteArray.
	 */
	public static class VersionCheck
	{
		int marjor;	//	major
		int minor;	//	minor
		int revise;	//	revise
		int build;	//	build
		public VersionCheck(int marjor, int minor, int revise, int build){
			this.marjor = marjor;
			this.minor = minor;
			this.revise = revise;
			this.build = build;
		}
		//	function to encode this class to ByteArray
		public byte[] toByteArray()
		{
			// Uses a fixed 256-byte buffer because the message holds only four integers. copyOf
			// keeps the first bufferLength bytes, so a return of 12 yields a 12-byte array; a
			// negative return would make copyOf throw NegativeArraySizeException.
			byte[] buffer = new byte[MAX_BUFFER_LEN];
			int bufferLength = nativeAssignByteArray(buffer,marjor,minor,revise,build);
			return Arrays.copyOf(buffer,bufferLength);
		}
		//	JNI method to encode VersionCheck to ByteArray
		private native int nativeAssignByteArray(byte[] buffer,int major,int minor,int revise,int build);
	}

	/**
	 * Request that names a task id, a TaskRequestType and a nickname, encoded by the native
	 * encoder.
	 */
	public static class TaskRequest
	{
		/**
		 * These initial values are always replaced by the constructor's arguments, including null
		 * ones, so toByteArray sees whatever was passed in.
		 */
		String taskid = "";	//	Task Id
		TaskRequestType type = TaskRequestType.PLAYER;	//	Task Type
		String nickname = "";
		public TaskRequest(String taskid, TaskRequestType type, String nickname){//	required param: task Id, task type
			this.taskid = taskid;
			this.type = type;
			this.nickname = nickname;
		}


		//	function to encode this class to ByteArray
		public byte[] toByteArray()
		{
			//	allocate a big enough buffer to hold the encoded message
			byte[] buffer = new byte[MAX_BUFFER_LEN+taskid.length()+nickname.length()];
			// The buffer is 256 bytes plus the character counts of taskid and nickname, so
			// "task42" and "bob" give 265 bytes. A null string throws NullPointerException when
			// its length is read. The type goes to the native encoder as its number, and the
			// returned length sets the trimmed size.
			int bufferLength = nativeAssignByteArray(buffer,taskid,type.getValue(),nickname);
			return Arrays.copyOf(buffer,bufferLength);
		}

		//	JNI method to encode TaskRequest to ByteArray
		private native int nativeAssignByteArray(byte[] buffer,String taskid,int type,String nickname);
	}

	/**
	 * Role sent inside a TaskRequest as its number: PLAYER is 0 and OB is 1.
	 */
	public enum TaskRequestType
	{
		PLAYER(0),
		OB(1);
		private final int value;

		private TaskRequestType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Decoded reply to a task request, holding a status and a user id.
	 */
	public static class TaskResponse
	{
		TaskResponseResponseType type;	//	Task status
		int uid;	//	if task is successful, stored response user id.
		public TaskResponse(TaskResponseResponseType type, int uid)
		{
			this.type = type;
			this.uid = uid;
		}
		/**
		 * This integer form maps the status through fromInt, so any number outside 0 to 4 becomes
		 * TASK_SUCCESS.
		 */
		public TaskResponse(int type,int uid){

			this.type = TaskResponseResponseType.fromInt(type);
			this.uid = uid;
		}
		//	this function is to decode ByteArray to TaskResponse
		public static TaskResponse parse(byte[] data){
			// Follows the same contract as the other parse methods: a decoding exception or a null
			// array is printed and gives null.
			try {
				return nativeParse(data,data.length);
			}catch (Exception e){
				e.printStackTrace();
				return null;
			}
		}
		//	JNI method to decode ByteArray to TaskResponse
		private static native TaskResponse nativeParse(byte[] data,int length);
	}

	public enum TaskResponseResponseType
	{
		TASK_SUCCESS(0),
		TASK_NOTFOUND(1),
		TASK_SERVER_ERROR(2),
		TASK_APP_WRONGPARAM(3),
		TASK_NO_GPU_RESOURCE(4);

		private final int value;

		private TaskResponseResponseType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Values 0 to 4 map to the constant with that number, and any other value also yields
		 * TASK_SUCCESS.
		 */
		public static TaskResponseResponseType fromInt(int v){
			switch (v){
				case 0:
					return TASK_SUCCESS;
				case 1:
					return TASK_NOTFOUND;
				case 2:
					return TASK_SERVER_ERROR;
				case 3:
					return TASK_APP_WRONGPARAM;
				case 4:
					return TASK_NO_GPU_RESOURCE;
			}
			return TaskResponseResponseType.TASK_SUCCESS;
		}
	}

	/**
	 * Stream settings for frame size, frame rate and bitrate in kbps, encoded into a fixed
	 * 256-byte buffer.
	 */
	public static class StartStreamRequest{
		int width;	//	video width
		int height;	//	video height
		int fps;	//	video frame rate
		int bitrate_kbps;	//	video bitrate
		public StartStreamRequest(int width, int height, int fps, int bitrate_kbps){
			this.width 		 = width;
			this.height 	 = height;
			this.fps 		 = fps;
			this.bitrate_kbps= bitrate_kbps;
		}
		//	JNI method to encode StartStreamRequest to ByteArray
		private native int nativeAssignByteArray(byte[] buffer,int width,int height,int fps,int bitrate_kbps);
		public byte[] toByteArray(){
			//	allocate a big enough buffer to hold the encoded message
			byte[] buffer =  new byte[MAX_BUFFER_LEN];
			// The native encoder returns the encoded length, and copyOf trims the buffer to that
			// many bytes.
			int bufferLength =nativeAssignByteArray(buffer,width,height,fps,bitrate_kbps);
			return Arrays.copyOf(buffer,bufferLength);
		}
	};

	public static enum VrMonitorResponseType{
		MONITOR_SUCCESS(0),
		MONITOR_ERROR_TASKNOTFOUND(1),
		MONITOR_ERROR_TASKNOTSTREAMING(2),
		;
		private final int value;

		private VrMonitorResponseType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
		/**
		 * Values 0 to 2 map to the constant with that number. Any other value yields
		 * MONITOR_SUCCESS, except -1, which VrMonitorResponse.parse filters out before calling
		 * this.
		 */
		public static VrMonitorResponseType fromInt(int v){
			switch (v){
				case 0:
					return MONITOR_SUCCESS;
				case 1:
					return MONITOR_ERROR_TASKNOTFOUND;
				case 2:
					return MONITOR_ERROR_TASKNOTSTREAMING;
			}
			return VrMonitorResponseType.MONITOR_SUCCESS;
		}
	};

	/**
	 * Same settings as StartStreamRequest plus a task id, so its buffer grows with the length of
	 * the id.
	 */
	public static class VrMonitorRequest{
		String taskId;
		int width;	//	video width
		int height;	//	video height
		int fps;	//	video frame rate
		int bitrate_kbps;	//	video bitrate
		//	JNI method to encode VrMonitorRequest to ByteArray
		private native int nativeAssignByteArray(byte[] buffer,String taskId,int width,int height,int fps,int bitrate_kbps);
		public VrMonitorRequest(String taskId, int width, int height, int fps, int bitrate_kbps){
			this.taskId 	 = taskId;
			this.width 		 = width;
			this.height 	 = height;
			this.fps 		 = fps;
			this.bitrate_kbps= bitrate_kbps;
		}
		//	encode this class to ByteArray
		public byte[] toByteArray(){
			//	allocate a big enough buffer to hold the encoded message
			byte[] buffer =  new byte[MAX_BUFFER_LEN+taskId.length()];
			// The buffer is 256 plus taskId.length(), so a 10-character id gives 266 bytes. A null
			// taskId throws NullPointerException before the native call is made.
			int bufferLength =nativeAssignByteArray(buffer,taskId,width,height,fps,bitrate_kbps);
			return Arrays.copyOf(buffer,bufferLength);
		}
	}
	public static class VrMonitorResponse{
		VrMonitorResponseType type;
		public VrMonitorResponse(VrMonitorResponseType type){
			this.type = type;
		}

		//	JNI method to decode ByteArray to VrMonitorResponse
		private static native int nativeParse(byte[] data,int length);
		/**
		 * The native decoder returns a status number. Both -1 and any exception give null; other
		 * numbers go through fromInt, so 2 gives MONITOR_ERROR_TASKNOTSTREAMING and 7 gives
		 * MONITOR_SUCCESS.
		 */
		public static VrMonitorResponse parse(byte[] data){
			try {
				int reason =nativeParse(data,data.length);
				if(reason!= -1)
					return new VrMonitorResponse(VrMonitorResponseType.fromInt(reason));
			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}
	};
	public static enum StartStreamResponseType
	{
		START_SUCCESS(0),
		START_STREAM_PROCESS_START_FAILED(1),
		START_STREAM_PROCESS_START_TIMEOUT(2),
		START_STREAM_NOT_STREAMING(3),
		START_STREAM_ENCODER_ERROR(4)
        ;

		private final int value;

		private StartStreamResponseType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Values 0 to 4 map to the constant with that number, and any other value yields
		 * START_SUCCESS.
		 */
		public static StartStreamResponseType fromInt(int v){
			switch (v){
				case 0:
					return START_SUCCESS;
				case 1:
					return START_STREAM_PROCESS_START_FAILED;
				case 2:
					return START_STREAM_PROCESS_START_TIMEOUT;
				case 3:
					return START_STREAM_NOT_STREAMING;
				case 4:
					return START_STREAM_ENCODER_ERROR;
			}
			return StartStreamResponseType.START_SUCCESS;
		}
	};
	public static class StartStreamResponse
	{
		StartStreamResponseType type;
		public StartStreamResponse(StartStreamResponseType type){
			this.type = type;
		}

		//	JNI method to decode ByteArray to StartStreamResponse
		private static native int nativeParse(byte[] data,int length);
		/**
		 * Follows the pattern of VrMonitorResponse.parse: -1 or an exception gives null, and any
		 * other number is mapped by fromInt.
		 */
		public static StartStreamResponse parse(byte[] data){
			try {
				int reason =nativeParse(data,data.length);
				if(reason!= -1)
					return new StartStreamResponse(StartStreamResponseType.fromInt(reason));
			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}
	};

	/**
	 * Headset kind held by HeadSetControllerDesc, numbered 0 to 4.
	 */
	public static enum HeadSetType
	{
		HTC(0),
		OCULUS(1),
		PICO2(2),
		PICO3(3),
		NOLO_Sonic_1(4),
		;
		private final int value;

		private HeadSetType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};

	/**
	 * Transport choice held by VideoDesc, numbered 0 to 3; VideoDesc uses KCP unless it is
	 * changed.
	 */
	public static enum StreamType
	{
		UDP(0),
		TCP(1),
		THROTTLED_UDP(2),
		KCP(3)
		;

		private final int value;

		private StreamType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};

	/**
	 * Plain settings with public fields, carried inside VideoDesc to the native encoder of
	 * StartNewVrStreamRequest.
	 */
	public static class FoveatedRendering
	{
		public boolean enableFoveateRendering = true;
		public float foveationVerticalOffset = 0.0f;
		public float foveationStrength = 2.0f;
		public float foveationShape = 1.5f;
	};
	/**
	 * Color settings that default to enabled, with zero brightness, contrast, saturation and
	 * sharpening and a gamma of 1.0.
	 */
	public static class ColorCorrention
	{
		public boolean enableColorCorrection = true;
		public float brightness 		= 0.0f;
		public float contrast 			= 0.0f;
		public float saturation 		= 0.0f;
		public float gamma 				= 1.0f;
		public float sharpening 		= 0.0f;

	};

	/**
	 * Each instance creates its own FoveatedRendering and ColorCorrention, so changing one
	 * VideoDesc's nested settings never affects another VideoDesc.
	 */
	public static class VideoDesc
	{
		/**
		 * The defaults give 2048 by 1024 per eye at 72 fps with 40 for encode_bitrate_mbs, and a
		 * target size equal to the eye size.
		 */
		public int 	eye_resolution_width 	 			= 2048;
		public int 	eye_resolution_height 	 			= 1024;
		public int 	fps 								= 72;
		public int 	encode_bitrate_mbs 		 			= 40;
		public int 	codec 							 	= 0;
		public int 	target_eye_resolution_width   		= 2048;
		public int 	target_eye_resolution_height  		= 1024;
		public float seconds_from_vsync_to_photons 	 	= 0.005f;
		public boolean use10bitEncoder 						= false;
		public FoveatedRendering 	foveatedRendering 	= new FoveatedRendering();
		public ColorCorrention colorCorrention 			= new ColorCorrention();
		public StreamType stream 						= StreamType.KCP;
	};

	/**
	 * Controller settings with public fields; they default to HTC, forece3dof off, a pose offset
	 * of 0.01 and a haptics intensity of 4.0.
	 */
	public static class HeadSetControllerDesc
	{
		public HeadSetType type 					= HeadSetType.HTC;
		public boolean forece3dof 						= false;
		public float controllerposeTimeOffset  			= 0.01f;// the offset of the controller pose
		public float hapticsIntensity 					= 4.0f;// the magnitude of the vibration
	};

	/**
	 * Keeps both settings objects by reference, so any edits made to them before toByteArray show
	 * up in the encoding.
	 */
	public static class StartNewVrStreamRequest
	{
		VideoDesc 	video_desc;
		HeadSetControllerDesc headset_controller;

		public StartNewVrStreamRequest(VideoDesc video_desc, HeadSetControllerDesc headset_controller){
			this.video_desc = video_desc;
			this.headset_controller = headset_controller;
		}
		//	JNI method to encode StartNewVrStreamRequest to ByteArray
		private native int nativeAssignByteArray(byte[] buffer,VideoDesc desc,HeadSetControllerDesc headset);

		public byte[] toByteArray(){
			//	allocate a big enough buffer to hold the encoded message
			byte[] buffer =  new byte[MAX_BUFFER_LEN];
			// The buffer stays 256 bytes whatever the settings hold, and the returned length sets
			// the trimmed size.
			int bufferLength =nativeAssignByteArray(buffer,video_desc,headset_controller);
			return Arrays.copyOf(buffer,bufferLength);
		}
	}

	public static enum StartVrStreamResponseType
	{
		START_SUCCESS(0),
		START_PROCESS_FAILED(1),
		START_DRIVER_RUNTIME_TIMEOUT(2),
		START_DRIVER_RUNTIME_UDPPORT_ERROR(3),
		START_DRIVER_RUNTIME_ENCODER_ERROR(4)
		;

		private final int value;

		private StartVrStreamResponseType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Values 0 to 4 map to the constant with that number, and any other value yields
		 * START_SUCCESS.
		 */
		public static StartVrStreamResponseType fromInt(int v){
			switch (v){
				case 0:
					return START_SUCCESS;
				case 1:
					return START_PROCESS_FAILED;
				case 2:
					return START_DRIVER_RUNTIME_TIMEOUT;
				case 3:
					return START_DRIVER_RUNTIME_UDPPORT_ERROR;
				case 4:
					return START_DRIVER_RUNTIME_ENCODER_ERROR;
			}
			return StartVrStreamResponseType.START_SUCCESS;
		}
	};

	/**
	 * Decoded start reply holding a status and a port number.
	 */
	public static class StartVrStreamResponse
	{
		StartVrStreamResponseType type;
		int port;
		public StartVrStreamResponse(StartVrStreamResponseType type,int port){
			this.type = type;
			this.port = port;
		}
		/**
		 * This integer form maps the status through fromInt, so an unknown number becomes
		 * START_SUCCESS.
		 */
		public StartVrStreamResponse(int type,int port){
			this.type = StartVrStreamResponseType.fromInt(type);
			this.port = port;
		}
		//	JNI method to decode ByteArray to StartVrStreamResponse
		private static native StartVrStreamResponse nativeParse(byte[] data,int length);

		/**
		 * Whatever the native decoder returns is passed on unchanged, with no -1 check; only an
		 * exception, including one from a null array, gives null.
		 */
		public static StartVrStreamResponse parse(byte[] data){
			try {
				return nativeParse(data,data.length);
			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}
	};

	/**
	 * Field of view for one eye as four edge values; StartVrStreamRequest holds one for each eye.
	 */
	public static class EyeFov{
        public float left;
        public float right;
        public float up;
        public float down;
        public EyeFov(float left,float right,float up,float down){
            this.left 	= left;
            this.right 	= right;
            this.up 	= up;
            this.down 	= down;
        }
    }

    /**
     * Built with chained setters that each return this, for example new
     * StartVrStreamRequest().setWidth(1920).setFps(72). Fields that are never set keep 0, false or
     * null and are encoded with those values.
     */
    public static class StartVrStreamRequest{
		int width;	//	video width
		int height;	//	video height
		int fps;	//	video frame rate
		int bitrate_kbps;	//	video bitrate
		float ipd;	//	Interpupillary distance (distance between the pupils of the left and right eye)
		float room_set;
		EyeFov fovLeft;
		EyeFov fovRight;
		boolean has_touchcontroller;
		boolean use_kcp;
		boolean use_h265;
		//	JNI method to encode StartVrStreamRequest to ByteArray
		private native int nativeAssignByteArray(byte[] buffer,int width,int height,int fps
				,int bitrate_kbps
				,float ipd
				,float room_set
				,EyeFov fovLeft
				,EyeFov fovRight
				,boolean    has_touchcontroller
                ,boolean		  use_kcp
                ,boolean		  use_h265);

		public StartVrStreamRequest setWidth(int width){
            this.width 						= width;
            return this;
        }
		public StartVrStreamRequest setHeight(int height){
            this.height 					= height;
            return this;
        }
		public StartVrStreamRequest setFps(int fps){
            this.fps 						= fps;
            return this;
        }
		public StartVrStreamRequest setBitrate_kbps(int bitrate_kbps){
            this.bitrate_kbps 				= bitrate_kbps;
            return this;
        }
		public StartVrStreamRequest setIpd(float ipd){
            this.ipd 						= ipd;
            return this;
        }
		public StartVrStreamRequest setRoom_set(float room_set){
            this.room_set 					= room_set;
            return this;
        }
		/**
		 * Stores the given reference, so edits to the EyeFov after this call change what
		 * toByteArray encodes. An eye that is never set stays null and reaches the native encoder
		 * as null.
		 */
		public StartVrStreamRequest setFovLeft(EyeFov fovLeft){
            this.fovLeft 					= fovLeft;
            return this;
        }
		public StartVrStreamRequest setFovRight(EyeFov fovRight){
            this.fovRight 					= fovRight;
            return this;
        }
		public StartVrStreamRequest setHas_touchcontroller(boolean has_touchcontroller){
            this.has_touchcontroller = has_touchcontroller;
            return this;
        }
        public StartVrStreamRequest setUse_kcp(boolean use_kcp){
            this.use_kcp 			= use_kcp;
            return this;
        }
        public StartVrStreamRequest setUse_h265(boolean use_h265){
            this.use_h265 			= use_h265;
            return this;
        }

		public byte[] toByteArray(){
			//	allocate a big enough buffer to hold the encoded message
			byte[] buffer =  new byte[MAX_BUFFER_LEN];
			// All eleven fields go to the native encoder in the order they are declared, and the
			// returned length trims the 256-byte buffer.
			int bufferLength =nativeAssignByteArray(buffer,width,height,fps
					,bitrate_kbps
					,ipd
					,room_set
					,fovLeft
					,fovRight
					,has_touchcontroller
                    ,use_kcp
                    ,use_h265
			);
			return Arrays.copyOf(buffer,bufferLength);
		}
	}

	/**
	 * The only field, type, is always set to 0 by the constructor, which equals the number of
	 * AppProcessControlType.ProcessRestart; toByteArray encodes it into a 256-byte buffer.
	 */
	public static class AppProcessControl
	{
		int type;
		public AppProcessControl(){
			this.type = 0;
		}

		public byte[] toByteArray(){
			//	allocate a big enough buffer to hold the encoded message
			byte[] buffer =  new byte[MAX_BUFFER_LEN];
			int bufferLength =nativeAssignByteArray(buffer,type);
			return Arrays.copyOf(buffer,bufferLength);
		}

		private native int nativeAssignByteArray(byte[] buffer,int type);
	}

	/**
	 * Holds one flag set at construction and has no encoder or decoder of its own.
	 */
	public static class AppQuit
	{
		boolean reStartStream;
		public AppQuit(boolean reStartStream){
			this.reStartStream = reStartStream;
		}
	}

    /**
     * Logout reason with the single number 0.
     */
    public static enum NotifyClientLogoutType
    {
        PLAYER_LOGOUT(0);
        private final int value;

        private NotifyClientLogoutType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
	public static enum AppProcessControlType
	{
		ProcessRestart(0);
		private final int value;

		private AppProcessControlType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Can be encoded with toByteArray and decoded with parse.
	 */
	public static class WebrtcIceCandidate
	{
		String sdpmid;
		int sdpMlineindex;
		String candidate;

		public WebrtcIceCandidate(String sdpmid, int sdpMlineindex, String candidate){
			this.sdpmid = sdpmid;
			this.sdpMlineindex = sdpMlineindex;
			this.candidate = candidate;
		}
		//	JNI method to encode WebrtcIceCandidate to ByteArray
		private native int nativeAssignByteArray(byte[] buffer,String sdpmid,int sdpMlineindex,String candidate);

		public byte[] toByteArray(){
			//	allocate a big enough buffer to hold the encoded message
			byte[] buffer =  new byte[MAX_BUFFER_LEN+ sdpmid.length()+ candidate.length()];
			// The buffer is 256 plus both string lengths, so sdpmid "0" and an 80-character
			// candidate give 337 bytes. Either string being null throws NullPointerException
			// before the native call.
			int bufferLength =nativeAssignByteArray(buffer,sdpmid,sdpMlineindex,candidate);
			return Arrays.copyOf(buffer,bufferLength);
		}
		//	JNI method to decode ByteArray to WebrtcIceCandidate
		private static native WebrtcIceCandidate nativeParse(byte[] data,int length);
		/**
		 * A decoding exception or a null array is printed and yields null.
		 */
		public static WebrtcIceCandidate parse(byte[] data){
			try {
				return nativeParse(data,data.length);
			}catch (Exception e){
				e.printStackTrace();
				return null;
			}
		}
	}


    /**
     * Has no fields, and no encoder or decoder.
     */
    public static class WebrtcError
    {
		public WebrtcError(){
        }
    }

	/**
	 * Holds a type string and SDP text, and is both encoded and decoded by native methods.
	 */
	public static class WebrtcOfferAnswer
	{
		String type;
		String sdp;

		public WebrtcOfferAnswer(String type, String sdp){
			this.type = type;
			this.sdp = sdp;
		}
		//	function to encode this class to ByteArray
		public byte[] toByteArray() {
			// The buffer grows with both strings, so type "offer" and a 2000-character sdp give
			// 2261 bytes, and the returned length trims it.
			byte[] buffer =  new byte[MAX_BUFFER_LEN+ type.length()+ sdp.length()];
			int bufferLength =nativeAssignByteArray(buffer,type,sdp);
			return Arrays.copyOf(buffer,bufferLength);
		};

		//	JNI method to encode WebrtcOfferAnswer to ByteArray
		private native int nativeAssignByteArray(byte[] buffer,String type,String sdp);

		//	function to decode ByteArray to this class
		public static WebrtcOfferAnswer parse(byte[] data){
			// A decoding exception or a null array is printed and gives null.
			try {
				return nativeParse(data,data.length);
			}catch (Exception e){
				e.printStackTrace();
				return null;
			}
		}
		//	JNI method to decode ByteArray to WebrtcOfferAnswer
        private static native WebrtcOfferAnswer nativeParse(byte[] data,int length);
	};

}
