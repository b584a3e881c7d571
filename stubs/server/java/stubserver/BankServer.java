package stubserver;

/**
 * Stand-in for the bank's app servers. setting.xml and the notices
 * (stubs/server/data/app.bank.example/App/setting), the debit campaign at the setting's
 * JCBNotifyEvent path (stubs/server/data/openaccount.example) and the banners it names
 * (stubs/server/data/account.bank.example) are data files; each flow's endpoints are in a class
 * of its own, registered here with {@link StubServer}.
 */
final class BankServer {

    private BankServer() {
    }

    static void register() {
        BankOpenAccount.register();
        BankMyNumber.register();
        BankChange.register();
    }
}
