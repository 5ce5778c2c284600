/*
 * Decodes an array-shaped message body into CondensedProgram objects by turning the inherited
 * content into JSON text and parsing it with Gson's generic list support.
 */
package com.att.app2.core.api.rest.message.ProgramController;

import com.att.app2.core.api.rest.data.Program.CondensedProgram;
import com.att.app2.core.api.rest.message.BaseMessageArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageCondensedProgram extends BaseMessageArray {


    public ArrayList<CondensedProgram> getContent() {
        Gson gson = new Gson();

        try {
            // Without this TypeToken, Gson would build each element as a generic map instead of a
            // CondensedProgram.
            Type objectType = new TypeToken<ArrayList<CondensedProgram>>(){}.getType();
            // A null content or a bad element throws, and the whole result becomes null rather
            // than a partial list.
            return gson.fromJson(super.content.toJSONString(), objectType);
        } catch (Exception e) {
            return null;
        }
    }

}
