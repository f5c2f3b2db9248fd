/*
 * Response with province and area lists, each entry a string-to-string map that keeps insertion
 * order; both lists start empty, and the chosen codes sit beside them.
 */
package cn.com.fenrovex.darwin.modules.service.api.response.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AreaResult extends BaseResult {
    public List<LinkedHashMap<String, String>> province = new ArrayList<>();
    public List<LinkedHashMap<String, String>> area = new ArrayList<>();
    public String provinceCd;
    public String areaCd;
}
