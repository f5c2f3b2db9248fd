package cn.com.fenrovex.darwin.modules.service.api.response.result;

public class DarwinPhotoUploadResult extends BaseResult {
}
