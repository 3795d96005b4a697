package top.welrovel.jsCss.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import top.welrovel.base.StringTools;

/**
 * <b>功能说明: js、css资源仓库的查找、合并与排序</b><br>
 * The repertory maps each lower-case file name to its ResourcesBean.
 */
public class RepertoryTools {

	/**
	 * The lookup name is trimmed and lowercased, and the extension (".css") is added if missing.
	 * It is then matched as a suffix of every key in sorted order, and the last match wins. For
	 * example, "main" becomes "main.css" and also matches "domain.css".
	 * @return 匹配的资源；没有时返回null
	 */
	public static ResourcesBean findBySuffix(Map<String, ResourcesBean> repertory, String keyWord, String extension){
		ResourcesBean result = null;
		if(keyWord == null || keyWord.trim().length() <= 0){
			return result;
		}
		keyWord = keyWord.trim().toLowerCase();
		if(!keyWord.endsWith(extension)){
			keyWord += extension;
		}
		for(String filename : sortedKeys(repertory)){
			if(filename.endsWith(keyWord)){
				result = repertory.get(filename);
			}
		}
		return result;
	}

	/**
	 * Wraps the content in start/end banner comments that name the file's relative path.
	 */
	public static String banner(ResourcesBean resourcesBean, String content){
		return "\r\n/**  file :: "+resourcesBean.getFileRelativePath()+" :: start **/"+content+"\r\n/**  file :: "+resourcesBean.getFileRelativePath()+" :: end **/";
	}

	/**
	 * The output starts with "\n\r", and each hit is followed by "\n\r". Names with no content are
	 * skipped silently.
	 * @param oneContent 根据一个文件名获取其内容
	 */
	public static String joinContents(String[] names, Function<String, String> oneContent){
		StringBuffer sb_result = new StringBuffer("\n\r");
		if(names == null || names.length <= 0){
			return "\n\r";
		}
		String content_tmp;
		for(String fileName : names){
			content_tmp = oneContent.apply(fileName);
			if (content_tmp == null || "".equals(content_tmp)) {
				continue;
			}
			sb_result.append(content_tmp+"\n\r");
		}
		return sb_result.toString();
	}

	/**
	 * The keys in sorted order. This order decides which file wins when several keys share a
	 * suffix in findBySuffix.
	 */
	public static List<String> sortedKeys(Map<String, ResourcesBean> repertory){
		List<String> result = new ArrayList<>();
		if(repertory != null){
			result.addAll(repertory.keySet());
			Collections.sort(result);
		}
		return result;
	}

	/**
	 * Orders by file base name, ascending. A blank name on either side compares as equal.
	 */
	public static List<ResourcesBean> sortedBeans(Map<String, ResourcesBean> repertory){
		ArrayList<ResourcesBean> result = new ArrayList<>();
		
		if(repertory != null){
			Collection<ResourcesBean> values = repertory.values();
			result.addAll(values);
			Collections.sort(result, new Comparator<ResourcesBean>() {

				@Override
				public int compare(ResourcesBean aa, ResourcesBean bb) {
					String aaName = aa.getFileBaseName();
					String bbName = bb.getFileBaseName();
					if(StringTools.isAnyBlank(aaName,bbName)){
						return 0;
					}
					List<String> tmp = new ArrayList<>();
					tmp.add(aaName);
					tmp.add(bbName);
					Collections.sort(tmp);
					boolean isUnResorted = tmp.get(0).equals(aaName);
					if(isUnResorted){
						return -1;
					}
					return 1;
				}
			});
		}
		return result;
	}
}
