/*
 * Fetches, caches and changes an account's programs through the REST helpers inherited from
 * ServiceBase. getCondensedPrograms(account) loads the list and passes it through
 * separatePrograms, which rebuilds suggestedPrograms and drops unsaved suggestions from the main
 * list. It then copies waitMode from the previous cache onto programs with matching ids and stores
 * the result as condensedPrograms. Every call checks the reply status: "0" succeeds, and 403.300
 * or 403.100 re-authenticates and repeats while retryCount is under 3. Some calls also retry -500
 * and -1 up to five times after a 200 ms pause.
 */
package com.att.app2.core.api.rest.service;

import com.att.app2.core.DLCoreConst;
import com.att.app2.core.api.ApiCore;
import com.att.app2.core.api.ServiceBase;
import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.ServiceError;
import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.message.BaseMessage;
import com.att.app2.core.api.rest.message.BaseMessageLong;
import com.att.app2.core.api.rest.message.BaseMessageString;
import com.att.app2.core.api.rest.message.ProgramController.MessageCondensedProgram;
import com.att.app2.core.api.rest.message.ProgramController.MessageProgramCategory;
import com.att.app2.core.api.rest.message.RestResultString;
import com.att.app2.core.util.LLog;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ProgramService extends ServiceBase implements DLCoreConst {
		
	/**
	 * Cache of the last list from getCondensedPrograms(account), with waitMode values carried
	 * over; setCondensedPrograms replaces the whole list rather than editing it.
	 */
	private ArrayList<CondensedProgram> condensedPrograms; 
	/**
	 * Holds clones of every program whose determineSuggested() is above zero from the last
	 * separatePrograms run; that method clears and refills it in place while holding its lock.
	 */
	private ArrayList<CondensedProgram> suggestedPrograms; 
	
	public ProgramService(ApiCore api) {
		super(api);
		condensedPrograms = new ArrayList<CondensedProgram>();
		suggestedPrograms = new ArrayList<CondensedProgram>();
	}
	
	/**
	 * Returns the live list, not a copy; the shown caller locks the returned list while it
	 * iterates.
	 */
	public ArrayList<CondensedProgram> getCondensedPrograms() {
		synchronized (condensedPrograms) {
			return condensedPrograms;		
		}
	}
	
	public void setCondensedPrograms(ArrayList<CondensedProgram> condensedPrograms) {
		synchronized (this.condensedPrograms) {
			this.condensedPrograms = condensedPrograms;		
		}
	}

	public ArrayList<CondensedProgram> getSuggestedPrograms() {
		synchronized (suggestedPrograms) {
			return suggestedPrograms;		
		}
	}

	/**
	 * Scans the list in order and returns a clone of the first program with the given suggested
	 * code, or null when none matches.
	 */
	private CondensedProgram findProgramBySuggestedNumber(ArrayList<CondensedProgram> programs, int suggestedCode) {
		for(CondensedProgram p:programs) {
			if(p.determineSuggested() == suggestedCode) {
				return p.clone();
			}
		}
		return null;
	}
	
	/**
	 * Rebuilds suggestedPrograms from clones of every entry with determineSuggested() above zero,
	 * and removes from the given list those suggested entries whose id is null or 0. The list is
	 * changed in place and the same list is returned. Example: [id 7 suggested 0, id 0 suggested
	 * 2, id 9 suggested 3] leaves ids 7 and 9 in the list, and clones of the last two go into
	 * suggestedPrograms.
	 */
	public ArrayList<CondensedProgram> separatePrograms(ArrayList<CondensedProgram> programs) {
		ArrayList<CondensedProgram> deletes = null;
		synchronized (suggestedPrograms) {

			// Copies the previous suggestions before clearing, so their wait modes can still be
			// looked up in the loop below.
			ArrayList<CondensedProgram> oldSuggestedPrograms = (ArrayList<CondensedProgram>)suggestedPrograms.clone();
			suggestedPrograms.clear();

			for(CondensedProgram p:programs) {
				if(p.determineSuggested() > 0) {
					CondensedProgram matchingProgram = findProgramBySuggestedNumber(oldSuggestedPrograms, p.determineSuggested());
					if(matchingProgram != null) {
						// An unsaved suggested program keeps the wait mode of the previous matching one.
						if(p.getId() == null || p.getId() == 0) {
							p.setWaitMode(matchingProgram.waitMode);
						}
					}

					// The clone is taken after the wait mode has been copied, so the stored
					// suggestion keeps it.
					suggestedPrograms.add(p.clone());
					// Unsaved suggested programs are kept only in the suggested list.
					if(p.getId() == null || p.getId() == 0) {
						if(null == deletes) {
							deletes = new ArrayList<CondensedProgram>();
						}
						deletes.add(p);
					}
				}
			}
		}

		// Removal waits until after the loop, because removing from programs inside the for-each
		// over it would throw ConcurrentModificationException.
		if(deletes != null) {
			for(CondensedProgram d:deletes) {
				programs.remove(d);
			}
		}

		return programs;
	}

	public MessageCondensedProgram getCondensedPrograms(String account) throws RestServicesException {
		LLog.d("ProgramService", "getCondensePrograms");
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		BaseMessage msgBase = getRestData(MessageCondensedProgram.class, "https://{0}/penguin/api/{1}/programs", vars);
		if (msgBase != null && msgBase.status != null && "0".equals(msgBase.status)) {
			MessageCondensedProgram mc = (MessageCondensedProgram)msgBase;

			ArrayList<CondensedProgram> preparedPrograms = separatePrograms(mc.getContent());

			// Reads the old cache before setCondensedPrograms replaces it, so wait modes survive a
			// refresh.
			ArrayList<CondensedProgram> wattModes = getCondensedPrograms();

			// Carry the wait mode of each known program over to the updated list.
			synchronized (wattModes) {
				for(CondensedProgram wattModeProgram : wattModes) {
					for(CondensedProgram program : preparedPrograms) {
						// Compares only cached entries that have a non-null id; equal ids copy the
						// old waitMode. Example: cached id 12 with wait mode W gives the new id 12
						// wait mode W.
						if(wattModeProgram.getId() != null && program.getId().compareTo(wattModeProgram.getId()) == 0) {
							program.waitMode = wattModeProgram.waitMode;
						}
					}
				}
			}

			setCondensedPrograms(preparedPrograms);

			// A success resets the shared retry counter, so later calls get their full number of
			// retries.
			retryCount = 0;
			return mc;
		} else if (msgBase != null && ("403.300".equals(msgBase.status) || "403.100".equals(msgBase.status)) && (retryCount < 3)) {
			// Re-authenticates through the inherited helper and then repeats the same request.
			authenticate();
			return getCondensedPrograms(account);
		} else if (msgBase != null && "-500".equals(msgBase.status) && (retryCount < 5)) {
			// This counter is shared by the -500 and -1 branches; together they allow at most five
			// retries in a row before the error branch.
			retryCount++;
			try { Thread.sleep(200); } catch (Exception ex) {};
			return getCondensedPrograms(account);
		} else if (msgBase != null && "-1".equals(msgBase.status) && (retryCount < 5)) {
			retryCount++;
			try { Thread.sleep(200); } catch (Exception ex) {};
			return getCondensedPrograms(account);
		} else {
			// writeError fills lastError from the reply, and its status is copied into a fresh
			// message, so callers get a message object instead of null.
			writeError(msgBase);
			MessageCondensedProgram error = new MessageCondensedProgram();
			error.status = lastError.status;
			return error;
		}
	}

	/**
	 * Fetches canned programs. Unlike the list call, it does not cache, does not reset retryCount
	 * and retries only on 403.300 or 403.100.
	 */
	public MessageCondensedProgram getCannedPrograms(String account) throws RestServicesException {
		LLog.d("ProgramService", "getCannedPrograms");
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		BaseMessage msgBase = getRestData(MessageCondensedProgram.class, "https://{0}/penguin/api/{1}/cannedPrograms", vars);
		if (msgBase != null && msgBase.status != null && msgBase.status.equals("0")) {
			return (MessageCondensedProgram)msgBase;
		} 
		else if (msgBase != null && ("403.300".equals(msgBase.status) || "403.100".equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return getCannedPrograms(account);
		} 
		else {
			writeError(msgBase);
			MessageCondensedProgram error = new MessageCondensedProgram();
			error.status = lastError.status;
			return error;
		}
	}
	
	/**
	 * Fetches canned-program categories with the same status handling as getCannedPrograms.
	 */
	public MessageProgramCategory getProgramCategories(String account) throws RestServicesException {
		LLog.d("ProgramService", "getCondensePrograms");
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		BaseMessage msgBase = getRestData(MessageProgramCategory.class, 
			"https://{0}/penguin/api/{1}/cannedPrograms/categories", vars);
		if (msgBase != null && msgBase.status != null && msgBase.status.equals("0")) {
			return (MessageProgramCategory)msgBase;
		} else if (msgBase != null && ("403.300".equals(msgBase.status) || "403.100".equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return getProgramCategories(account);
		} else {
			writeError(msgBase);
			MessageProgramCategory error = new MessageProgramCategory();
			error.status = lastError.status;
			return error;
		}
	}

	/**
	 * Posts an empty body to the program's path, with action appended after the id. Success, 403
	 * and -500/-1 handling follow getCondensedPrograms, but a final failure returns status -9004
	 * and a new ServiceError instead of the server status.
	 */
	public BaseMessageLong manipulateProgram(String account, String programId, 
			String action) throws RestServicesException {
		LLog.d("ProgramService", "manipulateProgram()" + action);
		
		String url = "https://{0}/penguin/api/{1}/programs/{2}/" + action;
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		vars.add(programId);
		BaseMessage msgBase = postRestData(BaseMessageLong.class, "", url, vars);
		if (msgBase != null && msgBase.status != null && msgBase.status.equals("0")) {
			retryCount = 0;
			return (BaseMessageLong)msgBase;
		} else if (msgBase != null && ("403.300".equals(msgBase.status) || "403.100".equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return manipulateProgram(account, programId, action);
		} else if (msgBase != null && "-500".equals(msgBase.status) && (retryCount < 5)) {
			retryCount++;
			try { Thread.sleep(200); } catch (Exception ex) {};
			return manipulateProgram(account, programId, action);
		} else if (msgBase != null && "-1".equals(msgBase.status) && (retryCount < 5)) {
			retryCount++;
			try { Thread.sleep(200); } catch (Exception ex) {};
			return manipulateProgram(account, programId, action);
		} else {
			lastError = new ServiceError();
			BaseMessageLong error = new BaseMessageLong();
			error.status = "-9004";
			return error;
		}
	}
	
	/**
	 * Bulk form: sends the id list as a JSON array, for example [3,5], with action as the last
	 * path segment. It retries only on 403.300 or 403.100; any other failure returns status -9004.
	 */
	public BaseMessageLong manipulateProgram(String account, ArrayList<Integer> ids, String action) throws RestServicesException {
		LLog.d("ProgramService", "manipulatePrograms()" + action);

		Gson g = new Gson();
		String data = g.toJson(ids);
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		vars.add(action);
		BaseMessage msgBase = postRestData(BaseMessageLong.class, data, "https://{0}/penguin/api/{1}/programs/{2}/", vars);
		if (msgBase != null && msgBase.status != null && msgBase.status.equals("0")) {
			return (BaseMessageLong)msgBase;
		} else if (msgBase != null && ("403.300".equals(msgBase.status) || "403.100".equals(msgBase.status)) && (retryCount < 3)) {
			authenticate();
			return manipulateProgram(account, ids, action);
		} else {
			lastError = new ServiceError();
			BaseMessageLong error = new BaseMessageLong();
			error.status = "-9004";
			return error;
		}
	}
	
	public BaseMessage saveProgram(String account, CondensedProgram program, boolean overwrite) {
		Gson g = getGson();
		ArrayList<String> vars = new ArrayList<String>();
		vars.add(core.host);
		vars.add(account);
		// When not overwriting, the name is replaced by changeModifiedName() before serializing.
		// The retry below passes overwrite=true, so the name is not changed a second time.
		if (!overwrite) {
			program.setName(program.changeModifiedName());
		}
		String programString = g.toJson(program);
		BaseMessage msgBase = null;
		try {
			msgBase = postRestData(RestResultString.class, programString, "https://{0}/penguin/api/{1}/program", vars);
		} catch (RestServicesException rse) {
			lastError = new ServiceError();
			BaseMessageString error = new BaseMessageString();
			error.status = "-9004";
			return error;
		}
		
		if (msgBase != null && 
				("403.300".equals(msgBase.status) || "403.100".equals(msgBase.status)) &&
				(retryCount < 3)) {
			authenticate();
			return saveProgram(account, program, true);
		}
		// Any reply other than 403.300 or 403.100 is returned unchanged, success or not, without
		// calling writeError.
		return msgBase;
	}
	
	/**
	 * Returns the inherited lastError set by writeError or by the failure branches above.
	 */
	@Override
	public ServiceError getLastError() {
		return lastError;
	}
}
