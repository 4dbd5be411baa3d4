/*
 * Acts as a service facade for business-object data. Creation, merging and loading of
 * DataObjectModel instances check their arguments and are passed to BoInstanceRepository. Saving,
 * SQL generation, execution and removal are passed to the injected BoInstance. Before data reaches
 * BoInstance, the save paths can run an optimistic version-conflict check and then the form
 * validator. The class keeps no state of its own beyond the injected collaborators and the message
 * accessor that validation uses.
 */
package com.lc.ibps.base.bo.service.impl;

import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.exception.DataObjectException;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.util.FormValidateUtil;
import com.lc.ibps.base.bo.validator.DataObjectErrors;
import com.lc.ibps.base.bo.validator.DataObjectValidator;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;
import org.springframework.validation.Errors;

@Service
public class DefaultBoInstanceService {

	private static final Logger logger = LoggerFactory.getLogger(DefaultBoInstanceService.class);
	
	/**
	 * These messages are given to the BoBaseException thrown when a required argument is empty.
	 */
	private static final String BO_CODE_NULL = "bo定义编码为空";
	
	
	private static final String BO_VERSION_NULL = "bo定义版本为空";
	
	private static final String BO_DATA_NULL = "bo定义数据为空";
	
	private static final String BO_DATA_MODE_NULL = "bo数据保存模式为空";

	@Resource
	private BoInstanceRepository boInstanceRepository;

	@Resource
	@Lazy
	private BoInstance boInstance;

	@Resource
	private DataObjectValidator dataObjectValidator;

	/**
	 * Built from the injected MessageSource, so that each DataObjectErrors instance created during
	 * validation can resolve message codes.
	 */
	private MessageSourceAccessor messages;

	@Autowired
	public void setMessages(MessageSource messageSource) {
		this.messages = new MessageSourceAccessor(messageSource);
	}

	/**
	 * This method and the two getters below only report settings held by BoInstance.
	 */
	public boolean isUpdateLogOpenning() {
		return boInstance.isUpdateLogOpenning();
	}

	public boolean isUpdateSubLogOpenning() {
		return boInstance.isUpdateSubLogOpenning();
	}

	public String getDataLoggerClassName() {
		return boInstance.getDataLoggerClassName();
	}

	/**
	 * 根据bo编码获取空的数据对象。
	 *
	 * @param code
	 * @return
	 */
	public DataObjectModel createDataObject(String code) {
		// An empty code is rejected before any repository lookup, so callers get a BoBaseException
		// rather than an empty model.
		if (BeanUtils.isEmpty(code)) {
			throw new BoBaseException(BO_CODE_NULL);
		}

		return this.boInstanceRepository.getDataObjectModelByCode(code);
	}

	/**
	 * 根据bo编码、bo版本获取空的数据对象。
	 *
	 * @param code
	 * @param version
	 * @return
	 */
	public DataObjectModel createDataObject(String code, Integer version) {
		if (BeanUtils.isEmpty(code)) {
			throw new BoBaseException(BO_CODE_NULL);
		}
		// This overload asks for a specific definition version, so a missing version is an error
		// here rather than a fallback to the code-only lookup.
		if (BeanUtils.isEmpty(version)) {
			throw new BoBaseException(BO_VERSION_NULL);
		}

		return this.boInstanceRepository.getDataObjectModelByCode(code, version);
	}

	/**
	 * 根据bo编码、完整的数据对象。
	 *
	 * @param code
	 * @param data 数据对象：可以为JsonObject、JavaObject
	 * @return
	 */
	public DataObjectModel createDataObject(String code, Object data) {
		if (BeanUtils.isEmpty(code)) {
			throw new BoBaseException(BO_CODE_NULL);
		}
		// The data may be a JSON-style object or a Java object, and the repository fills the model
		// from it.
		if (BeanUtils.isEmpty(data)) {
			throw new BoBaseException(BO_DATA_NULL);
		}
		// The whole payload is only logged at debug level.
		logger.debug("data is #### {} ####", data);

		return this.boInstanceRepository.getDataObjectModelByCode(code, data);
	}

	/**
	 * 根据bo编码、bo版本、完整的数据对象。
	 * @param code
	 * @param version
	 * @param data 数据对象：可以为JsonObject、JavaObject
	 * @return
	 */
	public DataObjectModel createDataObject(String code, Integer version, Object data) {
		if (BeanUtils.isEmpty(code)) {
			throw new BoBaseException(BO_CODE_NULL);
		}
		if (BeanUtils.isEmpty(version)) {
			throw new BoBaseException(BO_VERSION_NULL);
		}
		if (BeanUtils.isEmpty(data)) {
			throw new BoBaseException(BO_DATA_NULL);
		}
		logger.debug("data is #### {} ####", data);

		return this.boInstanceRepository.getDataObjectModelByCode(code, version, data);
	}

	/**
	 * 根据saveMode保存dataObject数据
	 * @param saveMode
	 * @param dataObject
	 * @return
	 */
	public BoResultVo save(String saveMode, DataObjectModel dataObject) {
		// Delegates with isValidation set to false, so neither the conflict check nor form
		// validation runs on this path.
		return save(saveMode, dataObject, false);
	}

	public BoResultVo save(String saveMode, DataObjectModel dataObject, boolean isValidation) {
		if (BeanUtils.isEmpty(saveMode)) {
			throw new BoBaseException(BO_DATA_MODE_NULL);
		}
		if (BeanUtils.isEmpty(dataObject)) {
			throw new BoBaseException("bo数据对象为空");
		}

		// When isValidation is false, both checks are skipped and the object goes straight to
		// BoInstance.
		if (isValidation) {
			// 判断冲突检测。
			// 规则单对象有冲突检测属性，该单对象有存在主键，则需要进行冲突检测。
			if (StringUtil.isNotBlank(dataObject.getId()) && FormValidateUtil.isOpenConflict(dataObject.getFormOptions())) {
				int dbVersion = dataObject.getVersion();
				int pageVersion = dataObject.getPageVersion();
				// A page version of 0 turns the check off. For example, pageVersion 3 against
				// dbVersion 4 throws, while 4 against 4 passes.
				if (pageVersion != 0 && BeanUtils.isNotEmpty(dbVersion) && pageVersion != dbVersion) {
					throw new BoBaseException(I18nUtil.getMessage("com.lc.ibps.form.tx.service.BoInstanceTxService.save.ex"));
				}
			}

			// 是否开启表单校验。
			if (FormValidateUtil.isOpenFormValidate(dataObject)) {
				// All validator findings are collected first, and any error aborts the save with a
				// DataObjectException carrying the errors' text, so BoInstance is not called.
				Errors errors = new DataObjectErrors(messages);
				dataObjectValidator.validate(dataObject, errors);
				if (errors.hasErrors()) {
					throw new DataObjectException(errors.toString());
				}
			}
		}

		return boInstance.saveDataObjectModel(saveMode, dataObject);
	}

	/**
	 * 生成入库SQL
	 * @param saveMode
	 * @param dataObject
	 * @return
	 */
	public Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> createSaveBoData2TableSql(String saveMode, DataObjectModel dataObject) {
		// Only produces the statements and does not run them. The second element of the pair has
		// the same type as the result of the list-based overload below.
		return boInstance.createSaveBoData2TableSql(saveMode, dataObject);
	}

	/**
	 * 生成入库SQL
	 * @param modelNames
	 * @param dataObject
	 * @return
	 */
	public Pair<SqlMapVo, Map<String, List<Object[]>>> createSaveBoData2TableSql(List<String> modelNames, DataObjectModel dataObject) {
		// This overload takes the model names directly and returns the SQL mapping with its
		// parameter lists, leaving execution to saveBoData2Table or execute.
		return boInstance.createSaveBoData2TableSql(modelNames, dataObject);
	}

	/**
	 * 保存业务数据到业务表中
	 * @param model
	 * @param modelNames
	 * @param sqls
	 */
	public void saveBoData2Table(DataObjectModel model, List<String> modelNames, Map<String, List<Object[]>> sqls) {
		// 判断冲突检测。
		// 规则单对象有冲突检测属性，该单对象有存在主键，则需要进行冲突检测。
		if (StringUtil.isNotBlank(model.getId()) && FormValidateUtil.isOpenConflict(model.getFormOptions())) {
			int dbVersion = model.getVersion();
			int pageVersion = model.getPageVersion();
			if (pageVersion != 0 && BeanUtils.isNotEmpty(dbVersion) && pageVersion != dbVersion) {
				throw new BoBaseException(I18nUtil.getMessage("com.lc.ibps.form.tx.service.BoInstanceTxService.save.ex"));
			}
		}

		// 是否开启表单校验。
		if (FormValidateUtil.isOpenFormValidate(model)) {
			Errors errors = new DataObjectErrors(messages);
			dataObjectValidator.validate(model, errors);
			if (errors.hasErrors()) {
				throw new DataObjectException(errors.toString());
			}
		}

		// Runs only after both checks pass, and persists the SQL passed in by the caller rather
		// than building new statements.
		boInstance.saveBoData2Table(model, modelNames, sqls);
	}

	/**
	 * 将变换的sql持久化处理分表
	 * @param modelNames
	 * @param sqls
	 */
	public void saveBoData2Table(List<String> modelNames, Map<String, List<Object[]>> sqls) {
		// Persists the given SQL with no conflict check or validation, so the caller must have
		// checked the data beforehand.
		boInstance.saveBoData2Table(modelNames, sqls);
	}

	/**
	 * 持久化对象
	 * @param action
	 * @param dataObject
	 * @param detailSqls
	 * @param values
	 */
	public void execute(String action, DataObjectModel dataObject, Map<String, List<Object[]>> detailSqls, Map<String, Object> values) {
		// Passes the action, the object, the detail statements and the values to BoInstance
		// unchanged.
		boInstance.execute(action, dataObject, detailSqls, values);
	}

	/**
	 * 持久成上传的文件对象
	 * @param uploadFiles
	 * @param values
	 */
	public void executeUpload(List<DataObjectModel> uploadFiles, Map<String, List<Object[]>> values) {
		// Each uploaded file model is handed to BoInstance together with the statement map.
		boInstance.executeUpload(uploadFiles, values);
	}

	/**
	 * 执行sql
	 * @param values
	 */
	public void execute(Map<String, List<Object[]>> values) {
		// Runs each statement in the map with its parameter arrays, through BoInstance.
		boInstance.execute(values);
	}

	/**
	 * 保存对象。
	 *
	 * @param saveMode   数据保存模式
	 * @param dataObjects 数据结果
	 */
	public void save(String saveMode, DataObjectModel... dataObjects) {
		if (BeanUtils.isEmpty(saveMode)) {
			throw new BoBaseException(BO_DATA_MODE_NULL);
		}
		if (BeanUtils.isEmpty(dataObjects)) {
			throw new BoBaseException("bo数据对象为空");
		}

		// Each element goes through the two-argument save, so no validation runs. A single
		// DataObjectModel argument resolves to that non-varargs overload. An exception on one
		// element stops the loop, and the elements before it have already been passed to
		// BoInstance.
		for (DataObjectModel dataObject : dataObjects) {
			this.save(saveMode, dataObject);
		}
	}

	/**
	 * 合并数据对象。
	 *
	 * @param data
	 * @param dataObject
	 */
	public void mergerDataObject(DataObjectModel dataObject, Object data) {
		if (BeanUtils.isEmpty(dataObject)) {
			throw new BoBaseException("bo数据对象为空");
		}
		if (BeanUtils.isEmpty(data)) {
			throw new BoBaseException(BO_DATA_NULL);
		}
		logger.debug("data is #### {} ####", data);

		// The repository merges the data into the existing model rather than returning a new one.
		this.boInstanceRepository.mergeDataObjectModel(dataObject, data);
	}

	/**
	 * 根据saveMode、主键获取dataObject。
	 *
	 * @param saveMode
	 * @param bizId
	 * @param code
	 * @return
	 */
	public DataObjectModel getDataObject(String saveMode, String bizId, String code) {
		if (BeanUtils.isEmpty(saveMode)) {
			throw new BoBaseException(BO_DATA_MODE_NULL);
		}
		if (BeanUtils.isEmpty(bizId)) {
			throw new BoBaseException("业务ID为空");
		}
		if (BeanUtils.isEmpty(code)) {
			throw new BoBaseException(BO_CODE_NULL);
		}

		// The save mode, business id and bo code together identify which stored record the
		// repository loads.
		return this.boInstanceRepository.getDataObjectModel(saveMode, bizId, code);
	}

	/**
	 * 根据saveMode、主键获取dataObject。
	 *
	 * @param saveMode
	 * @param bizId
	 * @param code
	 * @param version
	 * @return
	 */
	public DataObjectModel getDataObject(String saveMode, String bizId, String code, Integer version) {
		if (BeanUtils.isEmpty(saveMode)) {
			throw new BoBaseException(BO_DATA_MODE_NULL);
		}
		if (BeanUtils.isEmpty(bizId)) {
			throw new BoBaseException("业务ID为空");
		}
		if (BeanUtils.isEmpty(code)) {
			throw new BoBaseException(BO_CODE_NULL);
		}
		if (BeanUtils.isEmpty(version)) {
			throw new BoBaseException(BO_VERSION_NULL);
		}

		// Like the three-argument lookup, but pinned to a given definition version, which must
		// therefore be present.
		return this.boInstanceRepository.getDataObjectModel(saveMode, bizId, code, version);
	}

	/**
	 * 根据saveMode,boCode，dataInstIds删除数据。
	 *
	 * @param saveMode
	 * @param code
	 * @param dataInstIds
	 */
	public void removeDataObject(String saveMode, String code, Integer version, String[] dataInstIds) {
		// Unlike the load methods, no arguments are checked here, and empty values pass straight
		// to BoInstance.
		boInstance.removeDataObject(saveMode, code, version, dataInstIds);
	}

	/**
	 * 根据saveMode,boCode，dataInstIds删除数据。
	 *
	 * @param saveMode
	 * @param code
	 * @param dataInstIds
	 */
	public Map<String, List<Object[]>> createRemoveDataObjectSql(String saveMode, String code, Integer version, String[] dataInstIds) {
		// Returns the delete statements keyed in a map without running them, so the caller can run
		// them later through execute.
		return boInstance.createRemoveDataObjectSql(saveMode, code, version, dataInstIds);
	}

	/**
	 * 根据saveMode,boCode，dataInstIds删除数据。
	 * 逻辑删除
	 *
	 * @param saveMode
	 * @param code
	 * @param dataInstIds
	 */
	public void removeDataObjectByLogic(String saveMode, String code, Integer version, String[] dataInstIds, boolean isOpenEsSyncOnline) {
		// Logical delete. The search-sync flag is passed through unchanged for BoInstance to act
		// on.
		boInstance.removeDataObjectByLogic(saveMode, code, version, dataInstIds, isOpenEsSyncOnline);
	}

	/**
	 * 根据saveMode,boCode，dataInstIds删除数据。
	 * 逻辑删除
	 *
	 * @param saveMode
	 * @param code
	 * @param dataInstIds
	 */
	public Map<String, List<Object[]>> createRemoveDataObjectByLogicSql(String saveMode, String code, Integer version, String[] dataInstIds, boolean isOpenEsSyncOnline) {
		// Builds the logical-delete statements without running them, with the same arguments as
		// removeDataObjectByLogic.
		return boInstance.createRemoveDataObjectByLogicSql(saveMode, code, version, dataInstIds, isOpenEsSyncOnline);
	}
}
