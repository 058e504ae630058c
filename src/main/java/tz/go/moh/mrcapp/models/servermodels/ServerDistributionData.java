/*
 * Holds one distribution record: an id, counts of items received and invoiced, quantities
 * delivered, returned and invoiced, the delivered and received dates and the receiver as Strings,
 * and a village id. Values are stored as given. Nothing here compares delivered against invoiced
 * or returned, or parses the date strings.
 */
package tz.go.moh.mrcapp.models.servermodels;

public class ServerDistributionData {

    int id;
    int numberOfItemsReceived;
    int totalInvoiceItem;
    /**
     * The three quantities are independent ints; no relation such as delivered minus returned is
     * computed or enforced.
     */
    int quantityDelivered;
    int quantityReturned;
    int quantityInvoiced;
    /**
     * Dates are plain Strings with no format enforced.
     */
    String deliveredDate;
    String receivedBy;
    String receivedDate;
    /**
     * Declared last among the fields but passed seventh to the full constructor.
     */
    int villageId;

    /**
     * Leaves all ints at 0 and all Strings null, for setter-based filling.
     */
    public ServerDistributionData() {
    }

    /**
     * Argument order differs from field order: villageId comes before the three Strings, so the
     * seven ints must be passed in the order shown here. They are adjacent, so swapping two of
     * them still compiles.
     */
    public ServerDistributionData(int id, int numberOfItemsReceived, int totalInvoiceItem, int quantityDelivered, int quantityReturned, int quantityInvoiced, int villageId, String deliveredDate, String receivedBy, String receivedDate) {
        this.id = id;
        this.numberOfItemsReceived = numberOfItemsReceived;
        this.totalInvoiceItem = totalInvoiceItem;
        this.quantityDelivered = quantityDelivered;
        this.quantityReturned = quantityReturned;
        this.quantityInvoiced = quantityInvoiced;
        this.villageId = villageId;
        this.deliveredDate = deliveredDate;
        this.receivedBy = receivedBy;
        this.receivedDate = receivedDate;
    }

    public int getVillageId() {
        return villageId;
    }

    public void setVillageId(int villageId) {
        this.villageId = villageId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumberOfItemsReceived() {
        return numberOfItemsReceived;
    }

    public void setNumberOfItemsReceived(int numberOfItemsReceived) {
        this.numberOfItemsReceived = numberOfItemsReceived;
    }

    public int getTotalInvoiceItem() {
        return totalInvoiceItem;
    }

    public void setTotalInvoiceItem(int totalInvoiceItem) {
        this.totalInvoiceItem = totalInvoiceItem;
    }

    public int getQuantityDelivered() {
        return quantityDelivered;
    }

    public void setQuantityDelivered(int quantityDelivered) {
        this.quantityDelivered = quantityDelivered;
    }

    public int getQuantityReturned() {
        return quantityReturned;
    }

    public void setQuantityReturned(int quantityReturned) {
        this.quantityReturned = quantityReturned;
    }

    public int getQuantityInvoiced() {
        return quantityInvoiced;
    }

    public void setQuantityInvoiced(int quantityInvoiced) {
        this.quantityInvoiced = quantityInvoiced;
    }

    public String getDeliveredDate() {
        return deliveredDate;
    }

    public void setDeliveredDate(String deliveredDate) {
        this.deliveredDate = deliveredDate;
    }

    public String getReceivedBy() {
        return receivedBy;
    }

    public void setReceivedBy(String receivedBy) {
        this.receivedBy = receivedBy;
    }

    public String getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(String receivedDate) {
        this.receivedDate = receivedDate;
    }

    @Override
    public String toString() {
        // Builds a debug string of every field except villageId, quoting the three String values.
        return "ServerDistributionData{" +
                "id=" + id +
                ", numberOfItemsReceived=" + numberOfItemsReceived +
                ", totalInvoiceItem=" + totalInvoiceItem +
                ", quantityDelivered=" + quantityDelivered +
                ", quantityReturned=" + quantityReturned +
                ", quantityInvoiced=" + quantityInvoiced +
                ", deliveredDate='" + deliveredDate + '\'' +
                ", receivedBy='" + receivedBy + '\'' +
                ", receivedDate='" + receivedDate + '\'' +
                '}';
    }
}
