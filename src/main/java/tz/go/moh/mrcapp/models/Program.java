/*
 * Describes a program by id, name and code, optionally with a table_id and a list of Programme
 * items. Four constructors each fill a different subset of fields and leave the rest at 0 or null.
 */
package tz.go.moh.mrcapp.models;

import java.util.List;

public class Program {

    int table_id;
    int id;
    String program_name, program_code;

    List<Programme> program;

    public Program() {}

    /**
     * Only constructor that sets table_id; the others leave it at 0.
     */
    public Program(int table_id, int id, String program_name, String program_code) {
        this.table_id = table_id;
        this.id = id;
        this.program_name = program_name;
        this.program_code = program_code;
    }

    /**
     * Only constructor that sets the list; it keeps the reference passed in rather than building a
     * new list.
     */
    public Program(int id, String program_name, String program_code, List<Programme> program) {
        this.id = id;
        this.program_name = program_name;
        this.program_code = program_code;
        this.program = program;
    }

    public Program(int id, String program_name, String program_code) {
        this.id = id;
        this.program_name = program_name;
        this.program_code = program_code;
    }

    public Program(int id, String program_name) {
        this.id = id;
        this.program_name = program_name;
    }

    public int getTable_id() {
        return table_id;
    }

    public void setTable_id(int table_id) {
        this.table_id = table_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProgram_name() {
        return program_name;
    }

    public void setProgram_name(String program_name) {
        this.program_name = program_name;
    }

    public String getProgram_code() {
        return program_code;
    }

    public void setProgram_code(String program_code) {
        this.program_code = program_code;
    }

    public List<Programme> getProgram() {
        return program;
    }

    public void setProgram(List<Programme> program) {
        this.program = program;
    }

    /**
     * Returns just program_name, so an object from the no-arg constructor or from a setter that
     * cleared the name yields null here.
     */
    @Override
    public String toString() {
        return program_name;
    }
}
