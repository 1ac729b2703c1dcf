package unnamed;

/**
 * Bus event carrying a booking changed by the server, with what the change means for the driver:
 * 0 the cancel was refused and the trip may go on, 2 another driver took the job, 3 dispatch gave
 * it to another driver, 4 its note changed, 5 it is to be picked up. A plain update keeps -1.
 */
public class ContinuableBook {
    private final Booking book;
    private int isContinue = -1;

    public ContinuableBook(Booking book) {
        this.book = book;
    }

    public Booking getBook() {
        return book;
    }

    public int isContinue() {
        return isContinue;
    }

    public void setIsContinue(int isContinue) {
        this.isContinue = isContinue;
    }
}
