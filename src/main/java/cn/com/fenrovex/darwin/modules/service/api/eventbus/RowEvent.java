/*
 * Event payload carrying a row, column, total row count and stage id, all set by its one
 * constructor.
 */
package cn.com.fenrovex.darwin.modules.service.api.eventbus;

public class RowEvent {
    public int row;
    public int column;
    public int allRows;
    public int stageId;

    public RowEvent(int row, int column, int allRows,int stageId) {
        this.row = row;
        this.column = column;
        this.allRows = allRows;
        this.stageId=stageId;
    }
}
