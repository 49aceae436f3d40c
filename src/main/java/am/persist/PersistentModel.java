/*
 * Saves an object's own fields as one UTF-8 JSON file and restores them from it, using reflection.
 * Subclasses set file names, directory lists and the ignored, forced and renamed field lists, then
 * call saveFile, readFromFile or removeFile. Each of these first calls generateLocalFullPath and
 * stops if it returns false, then builds the target path with getLocalFullPath. getJsonObject
 * turns fields into JSON keyed by field name, and setObjectWithJSONObject maps each key back to a
 * field through getDeclaredField. On restore, list and map values stored as plain strings are
 * parsed back into collections.
 */
package am.persist;

import am.foundation.lib.runtime.app.AppContext;
import am.lib.core.common.config.PathConfig;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistentModel {
	public String mLocalFileName = "";
	public String mDecryptedLocalFileName = "";
	/**
	 * Number of class levels walked when collecting or looking up fields: the runtime class first,
	 * then each superclass in turn. The constructor sets 1, so only the subclass's own declared
	 * fields are saved and restored.
	 */
	protected int mLevel = 0;
	/**
	 * When true, getLocalFullPath adds no ".txt" suffix to the decrypted-mode file name.
	 */
	protected boolean mIsStreamData = false;//是否是字节流数组
	
	private ArrayList mIgnoreFieldsList = new ArrayList();//不持久化的字段
	/**
	 * Names of fields saved as a nested JSON object and restored into a fresh instance of the
	 * field's type.
	 */
	private ArrayList mForceFieldsList = new ArrayList(); //强制返回一个Object的字段
	/**
	 * Chooses between mLocalFileName with mDirectoriesList and mDecryptedLocalFileName with
	 * mDecryptedDirectoriesList when building the path.
	 */
	private boolean mEncrypted = false;

	private ArrayList mDirectoriesList = new ArrayList(); //文件路径层次集合
	private ArrayList mDecryptedDirectoriesList = new ArrayList();
	/**
	 * Used on restore only when a JSON key matches no field, so keys saved under an old field name
	 * still reach the renamed field.
	 */
	private HashMap mOldNewFieldsMap = new HashMap(); //字段重新映射表, <OldField, NewField>

	
	public PersistentModel()
	{
		mEncrypted = true;
		mLevel = 1;
	}

	public void addDecryptedDirectory(String dir)
	{
		this.mDecryptedDirectoriesList.add(dir);
	}


	public void addDirectory(String dir)
	{
		this.mDirectoriesList.add(dir);
	}

	public void addForceField(String fieldName)
	{
		this.mForceFieldsList.add(fieldName);
	}


	public void addIgnoreField(String fieldName)
	{
		this.mIgnoreFieldsList.add(fieldName);
	}

	//将字段重新映射
	protected void addRenameField(String oldName, String newName)
	{
		this.mOldNewFieldsMap.put(oldName, newName);
	}


	//继承类可重载这个函数
	public boolean generateLocalFullPath()
	{
		return true;
	}

	/**
	 * Builds the path as root, then each directory in list order, then the file name. For example,
	 * with root "/r", directories ["a","b"], an empty file name and a class named UserInfo, the
	 * result is "/r/a/b/UserInfo".
	 */
	public String getLocalFullPath()
	{
		String filename = "";
		if (mEncrypted)
			filename = mLocalFileName;
		else
			filename = mDecryptedLocalFileName;


		// An unset name falls back to the runtime class's simple name, so each subclass gets its
		// own default file.
		if ((filename == null) || (filename.length() <= 0))
			filename = this.getClass().getSimpleName();

		if ((!mEncrypted) && (!mIsStreamData) && (!filename.endsWith(".txt")))
			filename = filename + ".txt";

		// Before Bootstrap sets the root, the data directory of the context is used.
		String parentPathName = PathConfig.getRootPath().length() > 0 ? PathConfig.getRootPath() : AppContext.getDataDir();


		for (Iterator i = (mEncrypted ? mDirectoriesList : mDecryptedDirectoriesList).iterator(); i.hasNext(); )
		{
			String  dir = (String)i.next();

			parentPathName = new File(parentPathName, dir).toString();
		}


		// The directory chain is prepared before the path is returned, so callers can write to it
		// directly.
		DTTool.checkCreateDirectory(parentPathName);
		File file = new File(parentPathName, filename);

		return file.toString();
	}
	
	/**
	 * Uses getFields, so only public fields are included, inherited public ones among them. Values
	 * are read directly, not converted to JSON.
	 */
	public HashMap getModelHashMap()
	{
		HashMap map = new HashMap();
		Field[] fields = this.getClass().getFields();
		for (Field field : fields)
		{
			try {
				map.put(field.getName(), field.get(this));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		

		return map;
	}

	public boolean isLocalFileExist()
	{
		boolean result = false;

		boolean flag = this.generateLocalFullPath();
		if (!flag)
		{
			return result;
		}
		String filePath = getLocalFullPath();
		File file = new File(filePath);
		if (file.exists() && (file.isFile()))
			result = true;


		return result;
	}

    //判断是否为一个数字
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    //判断是否都为数字
    public boolean isNumeric(String[] str){
        // Returns false for a null or empty array. Otherwise each element is trimmed and checked,
        // and the loop stops at the first non-digit element.
        boolean result = false;

        if (str == null || str.length == 0) {
            return result;
        }

        for (int i = 0; i < str.length; i++) {
            result = Pattern.compile("[0-9]*").matcher(str[i].trim()).matches();
            if (result == false) {
                break;
            }
        }

        return result;
    }

	
	/**
	 * Returns null when the file is missing, cannot be opened or fails to read. Otherwise it
	 * returns the bytes from a single read sized by available().
	 */
	protected byte[] protectedReadFromFile(String path)
	{
		byte[] byteArray = null;
		
		File file = new File(path);
		if (!file.exists())
			return byteArray;
		
		FileInputStream inputStream= null;
		try {
			inputStream  = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			return byteArray;
		}
		byte[] buff;
		try {
			buff = new byte[inputStream.available()];
			inputStream.read(buff);
			inputStream.close();
			byteArray = buff;
		} catch (IOException e) {
			e.printStackTrace();
			DTLog.w(e.getMessage()+" \n filepath="+path);
		}
		
		return byteArray;
	}


	/**
	 * Creates missing parent directories and the file itself, then overwrites the content. It
	 * returns false on any create, open or write failure and true only after the write and flush
	 * succeed.
	 */
	protected synchronized boolean protectedWriteToFile(byte[] buffer,String path)
	{
		FileOutputStream fileOutputStream = null;
		File file = new File(path);
			
		if (!file.exists())
		{
			if (!file.getParentFile().exists()) {
				if (!file.getParentFile().mkdirs()) {
					DTLog.w("create localPath error:" + path);					
					return false;
				}
			}
			try {
				if(!file.createNewFile())
				{
					DTLog.w("file createNewFile error! filepath="+file.toString());					
					return false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				DTLog.w("file createNewFile error! filepath="+file.toString());
				return false;
			}
		}
		file.setReadable(true);
		file.setWritable(true);
		
		// Initialize the file output stream
		try {
			fileOutputStream = new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DTLog.w("FileOutputStream error! localFullPath="+path);
			return false;
		}
			
		try {
			fileOutputStream.write(buffer);
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			DTLog.w("fileOutputStream.write error! ");
			return false;
		}
		finally {
			try {
				fileOutputStream.close();    //关闭文件输出流
			} catch (IOException e) {
				e.printStackTrace();
				DTLog.w("fileOutputStream.close error!");
			}	
		}
		return true;
	}

	@SuppressWarnings("deprecation")

	public synchronized boolean readFromFile()
	{
		boolean result = false;
		if (!isLocalFileExist())
		{
			return result;
		}

		String filePath = getLocalFullPath();
		
		File file = new File(filePath);
		FileInputStream spFileInputStream;
		try {
			spFileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DTLog.w(e.getMessage()+" \n filepath="+filePath);
			
			return result;
		}
		try {
			byte[] inByte = new byte[spFileInputStream.available()];
			spFileInputStream.read(inByte);
			spFileInputStream. close();
			
			String strByte = new String(inByte, "UTF-8");
			if ((strByte == null) || (strByte.length() == 0))
			{
				return false;
			}

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(strByte);
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.w(e.toString()+" json="+strByte);			
				return false;
			}
			
			// Fields whose keys are absent from the file keep their current values, because only
			// keys present in the JSON are applied.
			result = setObjectWithJSONObject(this, jsonObject, mLevel, mForceFieldsList, mIgnoreFieldsList);
					
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Applies each JSON key to the matching field of object. It returns false only when a typed
	 * list or map conversion fails, or when a numeric list element cannot be parsed. Any other
	 * per-key problem just skips that key.
	 */
	private boolean setObjectWithJSONObject(Object object, JSONObject jsonObject,
											int level, ArrayList forceNestedFields,
											ArrayList ignoreFields)
	{
		boolean result = true;

		if (object == null)
			object = this;

		Iterator keys = jsonObject.keys();
		while(keys.hasNext())
		{
			String key = (String)keys.next();

			//IGNORE字段不进行完成恢复
			if (((ignoreFields != null ) && (ignoreFields.contains(key))))
			{
				continue;
			}


			Object value = null;
			try{
				value = jsonObject.get(key);
			}catch(JSONException e){
				e.printStackTrace();

				DTLog.w(e.getMessage()+" \n jsonObject="+jsonObject+" \n key="+key);
				continue;
			}

			// Lookup is by field name, which getJsonObject used as the key. The rename map is
			// tried only after a direct miss.
			Field field = getDeclaredField(object, key);
			if ((field == null) && (mOldNewFieldsMap.containsKey(key)))
				field = getDeclaredField(object, (String) mOldNewFieldsMap.get(key));


			if (field == null) {
				continue;
			}

            boolean didDeal = false;
            //ArrayList 值不是JSONArray时，按字符串解析
            boolean alGenericIsStr = field.getGenericType().toString().equals("java.util.ArrayList<java.lang.String>") && !(value instanceof JSONArray);
            boolean alGenericIsLong = field.getGenericType().toString().equals("java.util.ArrayList<java.lang.Long>") && !(value instanceof JSONArray);
            if(field.getGenericType().toString().equals("class java.util.ArrayList") || alGenericIsStr || alGenericIsLong){
                didDeal = true;

                // For example, the string "[1,2,3]" becomes "1,2,3", splits into three parts and,
                // since all are digits, becomes the Longs 1, 2 and 3. A JSONArray such as
                // ["a","b"] prints with quotes, so it fails the digit test and toStr yields the
                // strings a and b.
                String strValueTemp = String.valueOf(value).replaceFirst("\\[", "").replaceFirst("\\]", "");
                if(strValueTemp.trim().length() == 0){
                    DTLog.d("value is null");
                    continue;
                }

                String[] strArray = strValueTemp.split(",");

                //mCustomUserIDsList 中的用户id全当做string处理
                if(key.equals("mCustomUserIDsList") || !isNumeric(strArray)) {
                    ArrayList arrayList = new ArrayList();
                    for (int i = 0; i < strArray.length; i++) {
                        arrayList.add(toStr(strArray[i]));
                    }
                    value = arrayList;
                } else {
                    ArrayList arrayList = new ArrayList();
                    for (int i = 0; i < strArray.length; i++) {
                        // An empty element, or an all-digit one longer than Long's range, passes
                        // isNumeric but is no long, and fails the restore like the typed list below.
                        try {
                            arrayList.add(Long.parseLong(strArray[i].trim()));
                        } catch (NumberFormatException e) {
                            DTLog.w(e.toString() + " \n strValueTemp=" + strValueTemp + "\n i=" + i);
                            return false;
                        }
                    }
                    value = arrayList;
                }


            }



            //HashMap 值不是JSONObject时，按字符串解析
			if(field.getGenericType().toString().startsWith("class java.util.HashMap") || (field.getGenericType().toString().startsWith("java.util.HashMap<java.lang.String, java.lang.") && !(value instanceof JSONObject)) ){
				didDeal = true;

				String strValueTemp = String.valueOf(value);
				if(strValueTemp.trim().length() == 0){
					DTLog.d("HashMap value is null");
					continue;
				}

                // Only one surrounding pair of braces is removed. For example, "{a=1, b=2}"
                // becomes "a=1, b=2" and splits on commas.
                if("{".equals(strValueTemp.charAt(0)+"") && "}".equals(strValueTemp.charAt(strValueTemp.length()-1)+"")){
                    strValueTemp = strValueTemp.substring(1,strValueTemp.length()-1);
                }

				String[] strArray = strValueTemp.split(",");
				HashMap hashMap = new HashMap();
				for(int i = 0; i < strArray.length; i ++){
					if(strArray[i] == null || strArray[i].trim().length() == 0){
						continue;
					}

					// Each entry is split on "=" first and otherwise on ":", so both Map.toString
					// output such as a=1 and JSON text such as "a":"1" parse to key a and value 1.
					// An entry with more than one separator gives three or more parts and is not
					// added. All keys and values end up as strings.
					if(strArray[i].trim().contains("=")){
						String[] twoStr = strArray[i].trim().split("=");
						if(twoStr.length == 2){
							String strKey = stripQuotesAndEquals(twoStr[0].trim());//去掉""和=
							String strValue = stripQuotesAndEquals(twoStr[1].trim());//去掉""和=

							hashMap.put(strKey, strValue);
						} else if(twoStr.length == 1) {
							String strKey = stripQuotesAndEquals(twoStr[0].trim());//去掉""和=

							hashMap.put(strKey, "");
						}
					} else if(strArray[i].trim().contains(":")){
                        String[] twoStr = strArray[i].trim().split(":");
                        if(twoStr.length == 2){
                            String strKey = stripQuotesAndEquals(twoStr[0].trim());//去掉""和=
                            String strValue = stripQuotesAndEquals(twoStr[1].trim());//去掉""和=

                            hashMap.put(strKey, strValue);
                        } else if(twoStr.length == 1) {
                            String strKey = stripQuotesAndEquals(twoStr[0].trim());//去掉""和=

                            hashMap.put(strKey, "");
                        }
                    } else {
						String strKey = stripQuotesAndEquals(strArray[i].trim());//去掉""和=
						hashMap.put(strKey, "");
					}
				}

				value = hashMap;
			}

			// A value the string fallback above has already built skips the typed branches.
			if (!didDeal && (value != null) && (field.getGenericType().toString().equals("java.util.ArrayList<java.lang.String>")))
			{
				// This branch is reached only with a JSONArray value, because any other value was
				// already rebuilt by the string path above.
				if (!(value instanceof JSONArray)) {
					DTLog.w(new StringBuilder().append("value is not JSONArray ! value=").append(value).toString());

					return false;
				}

				JSONArray jsonArray = (JSONArray)value;

				ArrayList newValue = new ArrayList();
				for (int i = 0; i < jsonArray.length(); i++)
					try {
						// getString converts each element to text, so numeric elements also end up
						// as strings in the list.
						newValue.add(jsonArray.getString(i));
					} catch (JSONException e) {
						e.printStackTrace();

						DTLog.w(e.toString() + " \n jsonArray=" + jsonArray + "\n i=" + i);
						return false;
					}

				value = newValue;
			}


			if (!didDeal && (value != null) && (field.getGenericType().toString().equals("java.util.ArrayList<java.lang.Long>")))
			{
				if (!(value instanceof JSONArray)) {
					DTLog.w(new StringBuilder().append("value is not JSONArray ! value=").append(value).toString());

					return false;
				}

				JSONArray jsonArray = (JSONArray)value;

				ArrayList newValue = new ArrayList();
				for (int i = 0; i < jsonArray.length(); i++)
					try {
						// getLong throws for an element that cannot be read as a number, and then
						// the whole restore returns false.
						newValue.add(jsonArray.getLong(i));
					} catch (JSONException e) {
						e.printStackTrace();

						DTLog.w(e.toString() + " \n jsonArray=" + jsonArray + "\n i=" + i);

						return false;
					}

				value = newValue;
			}

			if (!didDeal && ((value != null) && (field.getGenericType().toString().startsWith("java.util.HashMap<java.lang.String, java.lang."))))
			{
				if (!(value instanceof JSONObject)) {
					DTLog.w(new StringBuilder().append("value is not JSONObject ! value=").append(value).toString());

					return false;
				}

				// Entries are copied as org.json returns them, so nested numbers, booleans or JSON
				// objects keep those types rather than becoming strings.
				JSONObject jsonObjectForHashMap = (JSONObject)value;

				HashMap newValue = new HashMap();
				Iterator it = jsonObjectForHashMap.keys();
				while (it.hasNext()) {
					Object keyString = null;
					Object detailValue = null;
					keyString = it.next();
					try {
						detailValue = jsonObjectForHashMap.get(keyString.toString());
					} catch (JSONException e) {
						e.printStackTrace();

						DTLog.w(e.toString()+" \n jsonObjectForHashMap="+jsonObjectForHashMap+"\n keyString="+keyString);			
						
						return false;
					}
					newValue.put(keyString, detailValue);					
				}
				value = newValue;
			}

			// Enum fields are restored by calling the enum's static valueOf with the stored value.
			// A name that is not a constant throws inside valueOf, which surfaces as
			// InvocationTargetException, and the key is skipped.
			if (field.getType().isEnum() ){
				DTLog.i("field.getGenericType().toString()2=="+field.getGenericType().toString());
				Class c = field.getType();
				Method method = null;
				try {
					method = c.getDeclaredMethod("valueOf", String.class);
				} catch (NoSuchMethodException e2) {
					e2.printStackTrace();

					DTLog.w(  "c.getDeclaredMethod error!");

					continue;
				}
				try {
					value = method.invoke(c, value);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();

					DTLog.w(  "method.invoke error! c=" + c + " value=" + value);


					continue;
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();

					DTLog.w("method.invoke error! c="+c+" value="+value);

					continue;
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
					
					DTLog.w("method.invoke error! c="+c+" value="+value);					
					continue;
				}
			}

			// A forced field must hold a JSON object. A new instance of the field type is created
			// through its no-argument constructor and filled recursively with no ignore list. If
			// any step fails, only this key is skipped.
			if (mForceFieldsList.contains(field.getName()))
			{
				if (!(value instanceof JSONObject)) {
					DTLog.w("value is not JSONObject");					
					
					continue;
				}

				JSONObject forceJsonObject = (JSONObject)value;
				try {
					value = field.getType().newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();

					DTLog.w("field.getType().newInstance() error!");

					continue;
				} catch (IllegalAccessException e) {
					e.printStackTrace();

					DTLog.w("field.getType().newInstance() error!");

					continue;
				}

				if (!setObjectWithJSONObject(value, forceJsonObject, 1, null, null)) {
					DTLog.w("setObjectWithJSONObject error! value="+value+" forceJsonObject="+forceJsonObject);
					
					continue;
				}
			}


			
			// Needed so private and protected fields can be set. A null value leaves the field as
			// it was.
			field.setAccessible(true);
			if (value == null)
			{

				DTLog.d("key:"+key+", value is null \n"+field.getGenericType().toString()+" \n"+field.getType().toString());
				continue;
			}
			try{
				// A value whose type does not match the field, such as a JSONArray for a field
				// declared as List, is rejected here. The error is logged and the remaining keys
				// are still processed.
				field.set(object, value);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
				DTLog.w( new StringBuilder().append(e.toString()).append("key:").append(key).append(", value:").append(value)
				        .append("\nfield.getName():" ).append(field.getName())
                        .append("\nfield.getGenericType():" ).append(field.getGenericType().toString())
				        .append("\nfield.getType():" ).append(field.getType().toString()).append(" ").append(field.getType().isEnum())
                        .append("\nfield.getDeclaringClass():" ).append(field.getDeclaringClass().toString())
				        .append("\n").append(field.getDeclaringClass().isEnum()).toString());
			}catch(IllegalAccessException e){
				e.printStackTrace();
				DTLog.w( new StringBuilder().append(e.toString()).append("\nkey:").append(key).append(", value:").append(value)
                        .append("\nfield.getName():" ).append(field.getName())
                        .append("\nfield.getGenericType():" ).append(field.getGenericType().toString())
                        .append("\nfield.getType():" ).append(field.getType().toString()).append(" ").append(field.getType().isEnum())
                        .append("\nfield.getDeclaringClass():" ).append(field.getDeclaringClass().toString())
                        .append("\n").append(field.getDeclaringClass().isEnum()).toString());
			}

		}//end while
		return result;
	}
	
	@SuppressWarnings("deprecation")
	public void removeFile()
	{
		// The file is deleted only if it exists. A failed delete is not reported.
		boolean flag = this.generateLocalFullPath();
		if (flag)
		{
			String localFullPath = this.getLocalFullPath();
			File file = new File(localFullPath);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Removes every double quote and equals sign anywhere in the text, not just at the ends. For
	 * example, "\"k\"" becomes k.
	 */
	public String stripQuotesAndEquals(String str){
        str = str.replaceAll("\"", "");
        str = str.replaceAll("=", "");
        return str;
    }

	/**
	 * Returns null for a null or empty key. Otherwise it tries the object's class, then its
	 * superclasses, for at most mLevel classes, and returns the first match.
	 */
	private Field getDeclaredField(Object object, String key)
	{
		Field field = null;
		if (key == null)
		{
			DTLog.w("key == null");
			return field;
		}

		if (key.length() == 0)
		{
			DTLog.w("key.length() == 0");
			return field;
		}


		Class clazz = object != null ? object.getClass() : this.getClass();
		
		for (int i = 0; i < mLevel; i++) {
			try {
				return clazz.getDeclaredField(key);
			} catch (NoSuchFieldException e) {
				clazz=clazz.getSuperclass();
			}
		}
		
		return null;
	}
	

	/**
	 * Serialises the fields, removes the ignored names from the top-level JSON, and overwrites the
	 * file as UTF-8. It returns the write result, or false when generateLocalFullPath refuses.
	 */
	public synchronized boolean saveFile()
	{
		boolean result = false;
		
		boolean flag = this.generateLocalFullPath();
		if (!flag){
			return result;
		}

		JSONObject jsonObject = getJsonObject(null, mLevel, mForceFieldsList, mIgnoreFieldsList);
		if (!mIgnoreFieldsList.isEmpty())
		{
			for (java.util.Iterator iteratorField = mIgnoreFieldsList.iterator(); iteratorField.hasNext();)
			{
				String fieldName = (String)iteratorField.next();

				jsonObject.remove(fieldName);
			}

		}

		try {
			result = protectedWriteToFile(jsonObject.toString().getBytes("UTF8"), getLocalFullPath());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			DTLog.w("UnsupportedEncodingException error! jsonObject="+jsonObject.toString()+" path="+getLocalFullPath());			
		}

		return result;
	}
	
	/**
	 * Collects the declared fields of `level` classes, starting at the object's runtime class.
	 * Static fields, ignored names and fields whose generic type is exactly java.lang.Runnable are
	 * skipped; all other fields, private ones included, are read.
	 */
	private JSONObject getJsonObject(Object object, int level,
			ArrayList forceNestedFields, ArrayList ignoreFields) {

		if (object == null) {
			object = this;
		}

		Class clazz = object.getClass();

		ArrayList<Field> fields = new ArrayList<Field>();
		for (int i = 0; i < level; i++) {
			for (Field field : clazz.getDeclaredFields()) {

				if(field.getGenericType().toString().equals("java.lang.Runnable")){
					// Runnable 字段不持久化
				} else {
					fields.add(field);
				}
			}
			clazz = clazz.getSuperclass();
		}
		JSONObject result = new JSONObject();
		Object value = null;
		for (Field field : fields) {
			//忽略字段不进行持久化
			if ((ignoreFields != null) && (ignoreFields.contains(field.getName())))
			{
				continue;
			}
			if(Modifier.isStatic(field.getModifiers())) {
				continue;
			}


			field.setAccessible(true);
			
			value = null;
			try{
				value = field.get(object);
			}catch(IllegalArgumentException e){
				e.printStackTrace();
				DTLog.w(  "field.get(object) error! field="+field.getName()+" object="+object+" field.getGenericType().toString()="+field.getGenericType().toString());
			}catch(IllegalAccessException e){
				e.printStackTrace();
				DTLog.w(  "field.get(object) error! field="+field.getName()+" object="+object+" field.getGenericType().toString()="+field.getGenericType().toString());

			}
			
			// Typed string or Long lists become JSONArrays so that restore can take its typed
			// path. If such a field holds something other than an ArrayList, the method returns at
			// once with only the fields gathered so far.
			if ((value != null) && (field.getGenericType().toString().equals("java.util.ArrayList<java.lang.String>")))
			{
				if (!(value instanceof ArrayList)){
					DTLog.w("!(value instanceof ArrayList)");

					return result;
				}

				ArrayList arrayList = (ArrayList)value;

				value = new JSONArray(arrayList);
			}

			if ((value != null) && (field.getGenericType().toString().equals("java.util.ArrayList<java.lang.Long>")))
			{
				if (!(value instanceof ArrayList)){
					DTLog.w("!(value instanceof ArrayList)");

					return result;
				}

				ArrayList arrayList = (ArrayList)value;

				value = new JSONArray(arrayList);
			}

			// A HashMap<String, java.lang.*> becomes a nested JSONObject. Raw HashMaps and raw
			// ArrayLists are stored as whatever org.json makes of them, and restore reads those
			// back through its string path.
			if (((value != null) && (field.getGenericType().toString().startsWith("java.util.HashMap<java.lang.String, java.lang."))))
			{
				if (!(value instanceof HashMap)){
					DTLog.w("!(value instanceof HashMap)");

					return result;
				}

				HashMap hashMap = (HashMap)value;

				value = new JSONObject(hashMap);
				
			}

			// Forced fields are serialised recursively, one class level deep, with no ignore or
			// force lists.
			if ((forceNestedFields != null) && (forceNestedFields.contains(field.getName())))
			{
				value = getJsonObject(value, 1, null, null);
			}

			try{
				result.put(field.getName(), value);
			}catch(JSONException e){
				e.printStackTrace();
				DTLog.w(  "result.put(field.getName(), value) error! , field.getName()="+field.getName()+" value="+value+" field.getGenericType().toString()="+field.getGenericType().toString());		
			}	
		}

		return result;
	}
	
	/**
	 * Cuts the decrypted-mode list down to pos entries, then appends dir. For example, [a,b,c]
	 * with pos 1 becomes [a,x], while a list shorter than pos simply gains dir at its end.
	 */
	public void setDecryptedDirectory(String dir, int pos)
	{
		while (this.mDecryptedDirectoriesList.size() > pos)
		{
			this.mDecryptedDirectoriesList.remove(this.mDecryptedDirectoriesList.size() - 1);
		}

		this.mDecryptedDirectoriesList.add(dir);
	}
	
	/**
	 * Same truncate-then-append rule as setDecryptedDirectory, applied to the directory list used
	 * in encrypted mode.
	 */
	public void setDirectory(String dir, int pos)
	{
		while (this.mDirectoriesList.size() > pos)
		{
			this.mDirectoriesList.remove(this.mDirectoriesList.size() - 1);
		}


		this.mDirectoriesList.add(dir);		
	}
	
	/**
	 * A null or blank input returns "". Otherwise the text is trimmed and one pair of surrounding
	 * double quotes is removed, so " \"abc\" " becomes abc.
	 */
	public String toStr(String str){
        if(str == null || str.trim().length() == 0){
            str = "";
        } else {
            str = str.trim();
				if("\"".equals(str.charAt(0)+"") && "\"".equals(str.charAt(str.length()-1)+"")){
				str = str.substring(1,str.length()-1);
			}
        }
		
		return str;
	}
}
